package com.pspdfkit.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The FlatBuffers table base under the runtime's member names, kept public: AnnotationSerializer
 * reads tables from outside, and callers set bb and bb_pos directly, so the vtable is looked up on
 * each call instead of being cached as com.google.flatbuffers.Table does.
 */
public class Table {
    public ByteBuffer bb;
    public int bb_pos;

    // Looks up a field offset in the vtable; 0 if the field is not present.
    public final int __offset(int fieldOffset){
            // The table start holds a signed offset to its vtable; subtracting it from the
            // position gives the vtable location.
            int vtable = ((this.bb.getInt(this.bb_pos) * -1) + this.bb_pos);
            // The vtable begins with its own byte size; field slots at or past that size belong to
            // a newer schema and read as absent.
            if (fieldOffset < this.bb.getShort(vtable)) {
                return this.bb.getShort((vtable + fieldOffset));
            } else {
                return 0;
            }
    }

    // Resolves a relative offset stored at the given position.
    public final int __indirect(int offset){
            return (this.bb.getInt(offset) + offset);
    }

    // Reads a length-prefixed UTF-8 string referenced from the given position.
    public final String __string(int offset){
            int relative = this.bb.getInt(offset);
            int stringStart = (offset + relative);
            String result;
            if (this.bb.hasArray()) {
                // The string is a 4-byte length followed by that many bytes; with a backing array
                // the bytes are decoded in place, shifted by arrayOffset.
                result = new String(this.bb.array(), ((stringStart + 4) + this.bb.arrayOffset()), this.bb.getInt(stringStart), StandardCharsets.UTF_8);
            } else {
                // The duplicate leaves the shared buffer's position untouched for other readers.
                ByteBuffer duplicate = this.bb.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                int length = duplicate.getInt(stringStart);
                byte[] bytes = new byte[length];
                ((Buffer) duplicate).position((stringStart + 4));
                duplicate.get(bytes);
                result = new String(bytes, 0, length, StandardCharsets.UTF_8);
            }
            return result;
    }

    // Length of the vector referenced by the field at the given offset.
    public final int __vector_len(int offset){
            // Follows the field's relative offset to the vector, whose first int is its element
            // count.
            return this.bb.getInt((offset + this.bb_pos) + this.bb.getInt(((offset + this.bb_pos)) ));
    }

    // Start of the element data of the vector referenced by the field at the given offset.
    public final int __vector(int offset){
            // The element data starts 4 bytes after the vector's length prefix.
            return (((offset + this.bb_pos) + this.bb.getInt((offset + this.bb_pos))) + 4);
    }
}
