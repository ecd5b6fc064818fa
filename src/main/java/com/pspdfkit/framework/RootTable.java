package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The root {@link Table} object of the FlatBuffer.
 */
public final class RootTable extends Table {

    /**
     * Returns an object of this type by wrapping a {@link ByteBuffer}.
     *
     * @return The {@link RootTable} object.
     */
    public static RootTable getRootAs(ByteBuffer bb) {
        // The buffer's first int is the offset from its current position to the root table.
        RootTable table = new RootTable();
        // FlatBuffers data is little-endian, so the order is set before any read; this changes the
        // caller's buffer too.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        table.bb_pos = bb.getInt(bb.position()) + bb.position();
        table.bb = bb;
        return table;
    }

    public short getShortValue() {
        int o = this.__offset(4);
        // An absent field reads as 0 rather than failing.
        return o != 0 ? this.bb.getShort(o + this.bb_pos) : 0;
    }

    public int getCount() {
        int o = this.__offset(14);
        return o != 0 ? this.__vector_len(o) : 0;
    }

    public int getIndex() {
        int o = this.__offset(18);
        return o != 0 ? this.__vector_len(o) : 0;
    }

    public float getScale() {
        int o = this.__offset(36);
        return o != 0 ? this.bb.getFloat(o + this.bb_pos) : 0.f;
    }

    public int getFlags() {
        int o = this.__offset(66);
        return o != 0 ? this.__vector_len(o) : 0;
    }
}
