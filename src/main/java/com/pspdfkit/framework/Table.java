package com.pspdfkit.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Table {
    public ByteBuffer buffer;
    public int position;

    // Looks up a field offset in the vtable; 0 if the field is not present.
    public final int getOffset(int fieldOffset){
            // The table start holds a signed offset to its vtable; subtracting it from the
            // position gives the vtable location.
            int vtable = ((this.buffer.getInt(this.position) * -1) + this.position);
            // The vtable begins with its own byte size; field slots at or past that size belong to
            // a newer schema and read as absent.
            if (fieldOffset < this.buffer.getShort(vtable)) {
                return this.buffer.getShort((vtable + fieldOffset));
            } else {
                return 0;
            }
    }

    // Resolves a relative offset stored at the given position.
    public final int getIndirect(int offset){
            return (this.buffer.getInt(offset) + offset);
    }

    // Reads a length-prefixed UTF-8 string referenced from the given position.
    public final String readString(int offset){
            int relative = this.buffer.getInt(offset);
            int stringStart = (offset + relative);
            String result;
            if (this.buffer.hasArray()) {
                // The string is a 4-byte length followed by that many bytes; with a backing array
                // the bytes are decoded in place, shifted by arrayOffset.
                result = new String(this.buffer.array(), ((stringStart + 4) + this.buffer.arrayOffset()), this.buffer.getInt(stringStart), FlatBufferBuilder.UTF8);
            } else {
                // The duplicate leaves the shared buffer's position untouched for other readers.
                ByteBuffer duplicate = this.buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                int length = duplicate.getInt(stringStart);
                byte[] bytes = new byte[length];
                ((Buffer) duplicate).position((stringStart + 4));
                duplicate.get(bytes);
                result = new String(bytes, 0, length, FlatBufferBuilder.UTF8);
            }
            return result;
    }

    // Length of the vector referenced by the field at the given offset.
    public final int getVectorLength(int offset){
            // Follows the field's relative offset to the vector, whose first int is its element
            // count.
            return this.buffer.getInt((offset + this.position) + this.buffer.getInt(((offset + this.position)) ));
    }

    // Start of the element data of the vector referenced by the field at the given offset.
    public final int getVectorDataStart(int offset){
            // The element data starts 4 bytes after the vector's length prefix.
            return (((offset + this.position) + this.buffer.getInt((offset + this.position))) + 4);
    }
}
