/*
 * Converts annotation properties between a FlatBuffers RootTable and an
 * AnnotationPropertyDictionary keyed by integer ids. readProperties fills the dictionary with the
 * fields common to all annotations, then switches on the converted annotation type to add that
 * type's extra fields, using private readers for dates, boxes, ink paths and line end types. The
 * package-level write methods go the other way, each appending one value to a FlatBufferBuilder
 * and returning its offset; the nullable ones return null when given null. Readers and writers
 * share fixed layouts: dates as whole seconds, boxes as left, bottom, right, top, and points as x,
 * y, 0.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.jni.Converters;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads annotation properties from flat buffers and writes them to flat buffers.
 */
public final class AnnotationSerializer {

    // Read the serialized annotation properties into the property dictionary.
    public static void readProperties(@NonNull RootTable annotation_props, @NonNull AnnotationPropertyDictionary dict) {

        // Reused by every field read below; FlatBuffers __offset returns 0 for a field absent from
        // the vtable, and each read then falls back to 0, 0F, false or null.
        int offset;
        // The converted type decides which extended properties the switch below reads.
        AnnotationType t = Converters.FBSAnnotationTypeToAnnotationType(annotation_props.getShortValue());

        // Basic annotation properties (every annotation has them):
        int dateInS = (int) (((offset = annotation_props.__offset(10)) != 0) ? annotation_props.bb.getLong(offset + annotation_props.bb_pos) : 0);
        dict.setInteger(0, dateInS);

        // Flags
        int flags = (((offset = annotation_props.__offset(6)) != 0) ? annotation_props.bb.getInt(offset + annotation_props.bb_pos) : 0);
        dict.setInteger(1, flags);
        // Absent string fields are stored as null rather than as an empty string.
        dict.setString(2, ((offset = annotation_props.__offset(86)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
        dict.setString(3, ((offset = annotation_props.__offset(76)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
        dict.setString(4, ((offset = annotation_props.__offset(80)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);

        dict.setString(6, ((offset = annotation_props.__offset(94)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
        // Dates and the bounds are read as structs in place at the field position; readDate and
        // readRect turn a missing field into null.
        dict.setDate(7, readDate(((offset = annotation_props.__offset(88)) != 0) ? new ByteBufferView().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
        dict.setDate(8, readDate(((offset = annotation_props.__offset(90)) != 0) ? new ByteBufferView().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
        dict.setBounds(readRect(((offset = annotation_props.__offset(12)) != 0) ? new BoxTable().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
        // These pass through flatToInteger, so a missing value is stored as a null Integer, unlike
        // the flags above, which default to 0.
        dict.setInteger(10, flatToInteger(((offset = annotation_props.__offset(26)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
        dict.setInteger(11, flatToInteger(((offset = annotation_props.__offset(30)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
        dict.setObject(12, ((offset = annotation_props.__offset(38)) != 0) ? annotation_props.bb.getFloat(offset + annotation_props.bb_pos) : 0F);

        dict.setString(5, ((offset = annotation_props.__offset(78)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);

        // Type-specific extended annotation properties:
        switch (t) {
            case LINK: {
                // The action is a referenced table, so its position comes from __indirect on the
                // field slot rather than from the slot itself.
                dict.setObject(3000, Converters.nativeActionToAction(((offset = annotation_props.__offset(20)) != 0) ? new ReadableTable().init(annotation_props.__indirect(offset + annotation_props.bb_pos), annotation_props.bb) : null));
                break;
            }
            case FREETEXT: {
                dict.setString(1001, ((offset = annotation_props.__offset(52)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
                dict.setObject(1002, ((offset = annotation_props.__offset(54)) != 0) ? annotation_props.bb.getFloat(offset + annotation_props.bb_pos) : 0F);
                dict.setInteger(1003, flatToInteger(((offset = annotation_props.__offset(32)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
                dict.setInteger(1004, flatToInteger(((offset = annotation_props.__offset(34)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.bb_pos, annotation_props.bb) : null));
                // A single byte widened to int, 0 when absent.
                dict.setInteger(1000, (((offset = annotation_props.__offset(100)) != 0) ? (int) annotation_props.bb.get(offset + annotation_props.bb_pos) : 0));
                break;
            }
            case NOTE: {
                dict.setString(4000, ((offset = annotation_props.__offset(24)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
                // Booleans are one byte, and absent or zero reads as false.
                dict.setBoolean(4001, (((offset = annotation_props.__offset(102)) != 0) && (annotation_props.bb.get(offset + annotation_props.bb_pos) != 0)));
                break;
            }
            case INK: {
                dict.setBoolean(2000, ((offset = annotation_props.__offset(98)) != 0) && (annotation_props.bb.get(offset + annotation_props.bb_pos) != 0));
                dict.setObject(101, annotation_props.getScale());
                // Paths are read only when getIndex is positive; otherwise key 100 stays unset
                // rather than holding an empty list.
                if (annotation_props.getIndex() > 0) {
                    dict.setObject(100, readInkPaths(annotation_props));
                }
                break;
            }
            case LINE: {
                // LINE stores its scale and paths under the same keys 100 and 101 as INK.
                dict.setObject(101, annotation_props.getScale());
                if (annotation_props.getIndex() > 0) {
                    dict.setObject(100, readInkPaths(annotation_props));
                }
                // getFlags gates and counts the line end types, as in readLineEndTypes.
                if (annotation_props.getFlags() > 0) {
                    dict.setObject(102, readLineEndTypes(annotation_props));
                }
                break;
            }
            case HIGHLIGHT:
            case SQUIGGLY:
            case UNDERLINE:
            case STRIKEOUT: {
                if (annotation_props.getCount() > 0) {
                    ArrayList<RectF> arr = new ArrayList<>();
                    for (int i = 0; i < annotation_props.getCount(); i++) {
                        // Each box is a 16-byte struct read in place from the vector, so element i
                        // starts i*16 bytes in; e.g. element 2 starts at byte 32.
                        arr.add(readRect(((offset = annotation_props.__offset(14)) != 0) ? new BoxTable().init(annotation_props.__vector(offset) + i * 16, annotation_props.bb) : null));
                    }
                    dict.setObject(5000, arr);
                }
                break;
            }
            case STAMP: {
                dict.setString(6001, ((offset = annotation_props.__offset(84)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
                dict.setString(6000, ((offset = annotation_props.__offset(82)) != 0) ? annotation_props.__string(offset + annotation_props.bb_pos) : null);
                break;
            }
            // Any other type gets only the common properties.
            default:
                break;
        }
    }

    @Nullable
    private static Integer flatToInteger(@Nullable UnsignedIntTable table) {
        return (table == null) ? null : (int) table.getUnsignedIntValue();
    }

    // The return type is a Integer so that it may be 'null' in case no value should be serialized.
    @Nullable
    static Integer writeInteger(@Nullable Integer value, @NonNull FlatBufferBuilder builder) {
        // A null value writes nothing and returns null.
        if (value == null) {
            return null;
        }

        // prep aligns the builder for a 4-byte scalar, and offset() then reports where that scalar
        // landed, which is what the caller receives.
        builder.prep(4, 4);
        builder.putInt((int) value);
        return builder.offset();
    }

    /**
     * Reads the 8-byte seconds value at the view position and scales it to milliseconds with a
     * long multiply, e.g. 86400 stored becomes Date(86400000), one day after the epoch.
     */
    @Nullable
    private static Date readDate(@Nullable ByteBufferView view) {
        if (view == null) {
            return null;
        }

        // The timestamp is stored in seconds.
        return new Date(1000L * view.buffer.getLong(view.position + 0));
    }

    // The return type is an Integer so that it may be 'null' in case no value should be serialized.
    @Nullable
    static Integer writeDate(@Nullable Date date, @NonNull FlatBufferBuilder builder) {
        if (date == null) {
            return null;
        }

        // Date.getTime() is milliseconds, so dividing by 1000 gives the whole seconds readDate
        // expects and drops any sub-second part: 1500 ms is written as 1 and read back as 1000 ms.
        long micros = date.getTime()/1000L;
        // Aligns to 8 bytes so the long is written aligned.
        builder.prep(8, 8);
        builder.putLong(micros);
        return builder.offset();
    }

    @Nullable
    private static RectF readRect(@Nullable BoxTable box) {
        if (box == null) {
            return null;
        }
        // The struct holds left, bottom, right, top at bytes 0, 4, 8, 12, so stored floats [10,
        // 20, 30, 40] read as RectF(10, 40, 30, 20).
        return new RectF(
                box.buffer.getFloat(box.position + 0),
                 box.buffer.getFloat(box.position + 12),
                 box.buffer.getFloat(box.position + 8),
                 box.buffer.getFloat(box.position + 4)
        );
    }

    // The return type is an Integer so that it may be 'null' in case no value should be serialized.
    @Nullable
    static Integer writeRect(@Nullable RectF rect, @NonNull FlatBufferBuilder builder) {
        if (rect == null) {
            return null;
        }

        // Argument order matches the layout readRect expects.
        return BoxTable.createBox(builder, rect.left, rect.bottom, rect.right, rect.top);
    }

    // Serialize an InkPath vector into the flat buffer.
    static int writeInkPaths(@NonNull List<List<PointF>> paths, @NonNull FlatBufferBuilder builder) {
        // Each path becomes its own vector of 12-byte points wrapped in a one-field table, and
        // only after every table is finished is the outer vector of their offsets built, since a
        // FlatBufferBuilder cannot start a vector while another object is open.
        final int vecSize = paths.size();
        int[] offsets = new int[vecSize];
        int i = 0;
        for (List<PointF> path : paths) {
            // Start serializing a vector of points.
            int points = path.size();

            // Element size 12 bytes, alignment 4.
            builder.startVector(12, points, 4);
            {
                // The builder writes back to front, so points are added last to first to read back
                // in list order.
                int _i = points - 1;
                while (_i >= 0) {
                    PointF p = path.get(_i);

                    // Write the point struct, its third component is always 0.
                    float x = p.x;
                    float y = p.y;
                    // Struct fields are also put in reverse, so 0, y, x leaves x at byte 0, y at
                    // byte 4 and 0 at byte 8, where readInkPaths looks.
                    builder.prep(4, 12);
                    builder.putFloat(0.0F);
                    builder.putFloat(y);
                    builder.putFloat(x);
                    builder.offset();

                    _i--;
                }
            }
            int tmp = builder.endVector();

            // Wrap the point vector into an ink path table.
            builder.startTable(1);
            // Field slot 0 holds the point vector, which readInkPaths finds at vtable offset 4,
            // the position of slot 0.
            builder.addOffset(0, tmp, 0);
            int pathOffset = builder.endTable();

            // Store the offset of the written ink path.
            offsets[i++] = pathOffset;
        }

        // Create the offset vector for the ink path arrays.
        builder.startVector(4, vecSize, 4);
        // Added last to first so the path offsets read back in list order.
        int _i = vecSize - 1;
        while (_i >= 0) {
            builder.addOffset(offsets[_i]);
            _i--;
        }

        return builder.endVector();
    }

    // Serialize an LineEndTypeArray into the flat buffer.
    static int writeLineEndTypes(@NonNull List<LineEndType> endTypes, @NonNull FlatBufferBuilder builder) {
        int length = endTypes.size();
        short[] lineEndTypes = new short[length];
        for (int i = 0; i < endTypes.size(); i++) {
            // The ordinal is stored as a short, so stored values depend on LineEndType's
            // declaration order, which readLineEndTypes maps back through values().
            lineEndTypes[i] = (short) endTypes.get(i).ordinal();
        }
        // Element size and alignment are both 2 bytes; values are put last to first, as in the
        // other vectors.
        builder.startVector(2, length, 2);
        int _i = length - 1;
        while (_i >= 0) {
            builder.putShort(lineEndTypes[_i]);
            _i--;
        }
        return builder.endVector();
    }

    // Deserialize an InkPath vector.
    @NonNull
    private static List<List<PointF>> readInkPaths(@NonNull RootTable annotation_props) {
        int offset, offset2;
        List<List<PointF>> paths = new ArrayList<>();
        // getIndex is used as the number of paths in the offset vector at field slot 18.
        for (int i = 0; i < annotation_props.getIndex(); i++) {
            Table inkPath = new SizeTable();
            if ((offset = annotation_props.__offset(18)) != 0) {
                /* We're on pointer level so we need 4. */
                inkPath.bb_pos = annotation_props.__indirect(annotation_props.__vector(offset) + i * 4);
                inkPath.bb = annotation_props.bb;
            } else {
                inkPath = null;
            }

            // A path with no point vector or an empty one is skipped, so the result can hold fewer
            // paths than getIndex reports.
            int points = ((offset2 = inkPath.__offset(4)) != 0) ? inkPath.__vector_len(offset2) : 0;
            if (points > 0) {
                List<PointF> path = new ArrayList<>(points);

                // Read a single path from the model:
                for (int j = 0; j < points; j++) {
                    EmptyTable point = new EmptyTable();
                    if ((offset2 = inkPath.__offset(4)) != 0) {
                        /* We're on struct level so we need 12. */
                        point.position = inkPath.__vector(offset2) + j * 12;
                        point.buffer = inkPath.bb;
                    } else {
                        point = null;
                    }
                    // Only x and y are read from each 12-byte point; the third float is ignored.
                    path.add(point == null ? null : new PointF(
                            point.buffer.getFloat(point.position + 0),
                            point.buffer.getFloat(point.position + 4)));
                }
                paths.add(path);
            }
        }
        return paths;
    }

    // Deserialize a LineEndTypeArray vector.
    @NonNull
    private static List<LineEndType> readLineEndTypes(@NonNull RootTable annotation_props) {
        int offset;
        // getFlags serves as both the capacity and the element count.
        List<LineEndType> lineEndTypes = new ArrayList<>(annotation_props.getFlags());

        for (int i = 0; i < annotation_props.getFlags(); i++) {
            // A missing vector field maps each entry to index 0, the first LineEndType constant; a
            // stored value outside the enum range throws ArrayIndexOutOfBoundsException.
            lineEndTypes.add(LineEndType.values()[
                            ((offset = annotation_props.__offset(66)) != 0)
                            ? /* We're on struct level so we need 2. */
                                    annotation_props.bb.getShort(annotation_props.__vector(offset) + i * 2)
                            : 0]);
        }
        return lineEndTypes;
    }

    // Serialize a RectFArray vector.
    static int writeRects(@NonNull List<RectF> rects, @NonNull FlatBufferBuilder builder) {
        // Boxes are 16-byte structs aligned to 4, written last to first in writeRect's argument
        // order, so the 16-byte-stride reader in readProperties sees them in list order.
        builder.startVector(16, rects.size(), 4);
        {
            int _i = rects.size() - 1;
            while (_i >= 0) {
                RectF r = rects.get(_i);
                BoxTable.createBox(builder, r.left, r.bottom, r.right, r.top);
                _i--;
            }
        }
        return builder.endVector();
    }
}
