/*
 * Declares a BufferHolder subclass that adds no fields or methods.
 */
package com.pspdfkit.framework;

public final class EmptyTableView extends BufferHolder {

}
