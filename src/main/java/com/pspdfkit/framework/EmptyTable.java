/*
 * Declares a buffer holder type that adds no members to BufferHolder.
 */
package com.pspdfkit.framework;

public final class EmptyTable extends BufferHolder
{
}
