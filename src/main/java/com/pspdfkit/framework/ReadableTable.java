/*
 * Reads a FlatBuffers table that init places over a shared buffer, and turns one field's stored
 * offset into another table.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * A lightweight storage class for FlatBuffers.
 */
public final class ReadableTable extends Table {

    public ReadableTable() {
    }

    public ReadableTable init(int position, ByteBuffer buffer) {
        this.bb_pos = position;
        this.bb = buffer;
        return this;
    }

    public Table resolveIndirect(Table obj) {
        int offset = __offset(4 + 2 * 3);
        if (offset != 0) {
            int position = offset + this.bb_pos;
            // The stored int is relative to the field's own position, so it is added to that
            // position.
            obj.bb_pos = position + bb.getInt(position);
            obj.bb = bb;
            return obj;
        } else {
            return null;
        }
    }
}
