/*
 * Reads a FlatBuffers scene node table: a vector of child nodes at vtable offset 10, an inline
 * unsigned int header at 12, enabled and visible flags at 14 and 16, and a bounds table at 18.
 * Each accessor looks up its vtable entry first; a zero entry means the field is absent, and the
 * accessor then returns null, zero or false.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class SceneNodeTable extends Table
{
    public final SceneNodeTable init(int position, ByteBuffer buffer)
    {
        this.bb_pos = position;
        this.bb = buffer;
        return this;
    }

    /**
     * The argument is an element index, not a byte offset: references take 4 bytes each, so item 2
     * is read at the vector start plus 8 and then followed to its table.
     */
    public final SceneNodeTable getItem(int offset)
    {
        SceneNodeTable table = new SceneNodeTable();

        int vtable = __offset(10);
        return vtable != 0 ?
                table.init(__indirect(__vector(vtable) + offset * 4), bb) :
                null;
    }

    public final int getLength()
    {
        int vtable = __offset(10);
        return vtable != 0 ? __vector_len(vtable) : 0;
    }

    public final UnsignedIntTable getHeader()
    {
        UnsignedIntTable obj = new UnsignedIntTable();
        // The header sits inline in this table, so no indirection is followed, unlike bounds.
        int o = __offset(12);
        return o != 0 ? obj.init(o + bb_pos, bb) : null;
    }

    public final boolean isEnabled()
    {
        int o = __offset(14);
        // True only when the field is present and its byte is non-zero; a missing field reads as
        // false.
        return o != 0 && bb.get(o + bb_pos) != 0;
    }

    public final boolean isVisible()
    {
        int o = __offset(16);
        return o != 0 && bb.get(o + bb_pos) != 0;
    }

    public final ReadableTable getBounds()
    {
        ReadableTable obj = new ReadableTable();
        int o = __offset(18);
        return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null;
    }
}
