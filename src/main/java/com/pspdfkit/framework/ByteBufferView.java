/*
 * Points a buffer holder at a position in a ByteBuffer, returning itself so reset and use fit one
 * expression.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class ByteBufferView extends BufferHolder
{
    public final ByteBufferView init(int position, ByteBuffer buffer)
    {
        this.position = position;
        this.buffer = buffer;
        return this;
    }
}
