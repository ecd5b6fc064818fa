/*
 * Reads a 32-bit value at a buffer position as unsigned.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class UnsignedIntTable extends BufferHolder
{
    public final UnsignedIntTable init(int position, ByteBuffer buffer)
    {
        this.position = position;
        this.buffer = buffer;
        return this;
    }

    public final long getUnsignedIntValue()
    {
        // Masking widens to long without sign extension, so four 0xFF bytes read as 4294967295
        // rather than -1.
        return buffer.getInt(position + 0) & 0xFFFFFFFFL;
    }
}
