/*
 * Declares a table type that adds no members to Table.
 */
package com.pspdfkit.framework;

public final class RectTable extends Table
{
}
