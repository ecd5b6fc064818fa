/*
 * Plain holder pairing a ByteBuffer with a read or write position.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class BufferHolder {
    public ByteBuffer buffer;

    public int position;
}
