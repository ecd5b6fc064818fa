/*
 * Reads and writes a FlatBuffers box struct of four floats, x0, y0, x1, y1, taking 16 bytes
 * aligned to 4.
 */
package com.pspdfkit.framework;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public final class BoxTable extends BufferHolder
{
    public final BoxTable init(int position, ByteBuffer buffer)
    {
        this.position = position;
        this.buffer = buffer;
        return this;
    }

    public static int createBox(FlatBufferBuilder builder, float x0, float y0, float x1, float y1)
    {
        // Struct fields are written back to front.
        builder.prep(4, 16);
        // The builder grows downward, so putting y1 first leaves x0 at the lowest address.
        builder.putFloat(y1);
        builder.putFloat(x1);
        builder.putFloat(y0);
        builder.putFloat(x0);
        // This offset marks the start of the struct.
        return builder.offset();
    }
}
