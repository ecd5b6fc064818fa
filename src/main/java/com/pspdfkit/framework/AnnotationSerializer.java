package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.jni.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads annotation properties from flat buffers and writes them to flat buffers.
 */
public final class AnnotationSerializer {

    // Read the serialized annotation properties into the property dictionary.
    public static void readProperties(@NonNull RootTable annotation_props, @NonNull AnnotationPropertyDictionary dict) {

        int offset;
        AnnotationType t = Converters.FBSAnnotationTypeToAnnotationType(annotation_props.getShortValue());

        // Basic annotation properties (every annotation has them):
        int dateInS = (int) (((offset = annotation_props.b(10)) != 0) ? annotation_props.b.getLong(offset + annotation_props.a) : 0);
        dict.setInteger(0, dateInS);

        // Flags
        int flags = (((offset = annotation_props.b(6)) != 0) ? annotation_props.b.getInt(offset + annotation_props.a) : 0);
        dict.setInteger(1, flags);
        dict.setString(2, ((offset = annotation_props.b(86)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
        dict.setString(3, ((offset = annotation_props.b(76)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
        dict.setString(4, ((offset = annotation_props.b(80)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);

        dict.setString(6, ((offset = annotation_props.b(94)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
        // Each field is read only when its vtable offset is not 0; a missing date becomes null.
        dict.setDate(7, readDate(((offset = annotation_props.b(88)) != 0) ? new ByteBufferView().init(offset + annotation_props.a, annotation_props.b) : null));
        dict.setDate(8, readDate(((offset = annotation_props.b(90)) != 0) ? new ByteBufferView().init(offset + annotation_props.a, annotation_props.b) : null));
        // Bounds are read from an inline struct, so offset plus table position addresses the
        // struct directly.
        dict.setBounds(readRect(((offset = annotation_props.b(12)) != 0) ? new BoxTable().init(offset + annotation_props.a, annotation_props.b) : null));
        dict.setInteger(10, flatToInteger(((offset = annotation_props.b(26)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.a, annotation_props.b) : null));
        dict.setInteger(11, flatToInteger(((offset = annotation_props.b(30)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.a, annotation_props.b) : null));
        dict.setObject(12, ((offset = annotation_props.b(38)) != 0) ? annotation_props.b.getFloat(offset + annotation_props.a) : 0F);

        // Key 5 is written after the other basic keys, so the order of keys is not the order they
        // are set in.
        dict.setString(5, ((offset = annotation_props.b(78)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);

        // Type-specific extended annotation properties:
        switch (t) {
            case LINK: {
                // Link actions sit behind an indirect offset, which is why c() resolves them
                // before the table is read.
                dict.setObject(3000, Converters.nativeActionToAction(((offset = annotation_props.b(20)) != 0) ? new ReadableTable().init(annotation_props.c(offset + annotation_props.a), annotation_props.b) : null));
                break;
            }
            case FREETEXT: {
                dict.setString(1001, ((offset = annotation_props.b(52)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
                dict.setObject(1002, ((offset = annotation_props.b(54)) != 0) ? annotation_props.b.getFloat(offset + annotation_props.a) : 0F);
                dict.setInteger(1003, flatToInteger(((offset = annotation_props.b(32)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.a, annotation_props.b) : null));
                dict.setInteger(1004, flatToInteger(((offset = annotation_props.b(34)) != 0) ? new UnsignedIntTable().init(offset + annotation_props.a, annotation_props.b) : null));
                dict.setInteger(1000, (((offset = annotation_props.b(100)) != 0) ? (int) annotation_props.b.get(offset + annotation_props.a) : 0));
                break;
            }
            case NOTE: {
                dict.setString(4000, ((offset = annotation_props.b(24)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
                dict.setBoolean(4001, (((offset = annotation_props.b(102)) != 0) && (annotation_props.b.get(offset + annotation_props.a) != 0)));
                break;
            }
            case INK: {
                dict.setBoolean(2000, ((offset = annotation_props.b(98)) != 0) && (annotation_props.b.get(offset + annotation_props.a) != 0));
                // The scale is set for every ink annotation, even when it has no paths.
                dict.setObject(101, annotation_props.getScale());
                if (annotation_props.getIndex() > 0) {
                    dict.setObject(100, readInkPaths(annotation_props));
                }
                break;
            }
            case LINE: {
                dict.setObject(101, annotation_props.getScale());
                if (annotation_props.getIndex() > 0) {
                    dict.setObject(100, readInkPaths(annotation_props));
                }
                // Line end types are read only when there is at least one.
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
                        // Rects in the vector are 16 byte structs of four floats; item i starts at
                        // i * 16 from the vector start.
                        arr.add(readRect(((offset = annotation_props.b(14)) != 0) ? new BoxTable().init(annotation_props.f(offset) + i * 16, annotation_props.b) : null));
                    }
                    dict.setObject(5000, arr);
                }
                break;
            }
            case STAMP: {
                dict.setString(6001, ((offset = annotation_props.b(84)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
                dict.setString(6000, ((offset = annotation_props.b(82)) != 0) ? annotation_props.d(offset + annotation_props.a) : null);
                break;
            }
            default:
                break;
        }
    }

    @Nullable
    private static Integer flatToInteger(@Nullable UnsignedIntTable table) {
        // The unsigned value is cast to int, so values above Integer.MAX_VALUE come out negative.
        return (table == null) ? null : (int) table.getUnsignedIntValue();
    }

    // The return type is a Integer so that it may be 'null' in case no value should be serialized.
    @Nullable
    static Integer writeInteger(@Nullable Integer value, @NonNull cv builder) {
        if (value == null) {
            return null;
        }

        // Before one 4 byte int is written, the builder is aligned to 4.
        builder.a(4, 4);
        builder.a((int) value);
        return builder.a();
    }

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
    static Integer writeDate(@Nullable Date date, @NonNull cv builder) {
        if (date == null) {
            return null;
        }

        // Divides milliseconds by 1000 to get seconds, which is what readDate expects; any
        // fraction of a second is lost.
        long micros = date.getTime()/1000L;
        builder.a(8, 8);
        // The buffer is filled from the end, so the position is moved back 8 bytes before the long
        // is written.
        builder.a.putLong(builder.b -= 8, micros);
        return builder.a();
    }

    @Nullable
    private static RectF readRect(@Nullable BoxTable box) {
        if (box == null) {
            return null;
        }
        // Struct layout is left, bottom, right, top at offsets 0, 4, 8, 12; RectF takes left, top,
        // right, bottom.
        return new RectF(
                box.buffer.getFloat(box.position + 0),
                 box.buffer.getFloat(box.position + 12),
                 box.buffer.getFloat(box.position + 8),
                 box.buffer.getFloat(box.position + 4)
        );
    }

    // The return type is an Integer so that it may be 'null' in case no value should be serialized.
    @Nullable
    static Integer writeRect(@Nullable RectF rect, @NonNull cv builder) {
        if (rect == null) {
            return null;
        }

        // Arguments follow the struct order read by readRect, with bottom before top.
        return BoxTable.createBox(builder, rect.left, rect.bottom, rect.right, rect.top);
    }

    // Serialize an InkPath vector into the flat buffer.
    static int writeInkPaths(@NonNull List<List<PointF>> paths, @NonNull cv builder) {
        final int vecSize = paths.size();
        int[] offsets = new int[vecSize];
        int i = 0;
        for (List<PointF> path : paths) {
            // Start serializing a vector of points.
            int points = path.size();

            // Vectors are built from the back, so points are written last to first to end up in
            // order.
            builder.a(12, points, 4);
            {
                int _i = points - 1;
                while (_i >= 0) {
                    PointF p = path.get(_i);

                    // Write the point struct, its third component is always 0.
                    float x = p.x;
                    float y = p.y;
                    // Each point is a 12 byte struct; components are pushed in reverse, so x ends
                    // at offset 0, y at 4 and 0 at 8.
                    builder.a(4, 12);
                    builder.a(0.0F);
                    builder.a(y);
                    builder.a(x);
                    builder.a();

                    _i--;
                }
            }
            int tmp = builder.b();

            // Wrap the point vector into an ink path table.
            builder.c(1);
            // The point vector goes in field 0 of a table that has one field.
            builder.b(0, tmp);
            int pathOffset = builder.c();

            // Store the offset of the written ink path.
            offsets[i++] = pathOffset;
        }

        // Create the offset vector for the ink path arrays.
        builder.a(4, vecSize, 4);
        int _i = vecSize - 1;
        while (_i >= 0) {
            builder.b(offsets[_i]);
            _i--;
        }

        return builder.b();
    }

    // Serialize an LineEndTypeArray into the flat buffer.
    static int writeLineEndTypes(@NonNull List<LineEndType> endTypes, @NonNull cv builder) {
        int length = endTypes.size();
        short[] lineEndTypes = new short[length];
        for (int i = 0; i < endTypes.size(); i++) {
            // The ordinal is stored, so reordering LineEndType changes how stored data is read
            // back.
            lineEndTypes[i] = (short) endTypes.get(i).ordinal();
        }
        builder.a(2, length, 2);
        int _i = length - 1;
        while (_i >= 0) {
            builder.a(lineEndTypes[_i]);
            _i--;
        }
        return builder.b();
    }

    // Deserialize an InkPath vector.
    @NonNull
    private static List<List<PointF>> readInkPaths(@NonNull RootTable annotation_props) {
        int offset, offset2;
        List<List<PointF>> paths = new ArrayList<>();
        for (int i = 0; i < annotation_props.getIndex(); i++) {
            cx inkPath = new SizeTable();
            if ((offset = annotation_props.b(18)) != 0) {
                /* We're on pointer level so we need 4. */
                inkPath.a = annotation_props.c(annotation_props.f(offset) + i * 4);
                inkPath.b = annotation_props.b;
            } else {
                inkPath = null;
            }

            int points = ((offset2 = inkPath.b(4)) != 0) ? inkPath.e(offset2) : 0;
            // Paths with no points are skipped, so the result can have fewer paths than stored.
            if (points > 0) {
                List<PointF> path = new ArrayList<>(points);

                // Read a single path from the model:
                for (int j = 0; j < points; j++) {
                    EmptyTable point = new EmptyTable();
                    if ((offset2 = inkPath.b(4)) != 0) {
                        /* We're on struct level so we need 12. */
                        point.position = inkPath.f(offset2) + j * 12;
                        point.buffer = inkPath.b;
                    } else {
                        point = null;
                    }
                    // Only x and y are read; the third component that writeInkPaths stores as 0 is
                    // ignored.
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
        List<LineEndType> lineEndTypes = new ArrayList<>(annotation_props.getFlags());

        for (int i = 0; i < annotation_props.getFlags(); i++) {
            // A missing vector gives ordinal 0 for every entry; an unknown stored value throws an
            // index error.
            lineEndTypes.add(LineEndType.values()[
                            ((offset = annotation_props.b(66)) != 0)
                            ? /* We're on struct level so we need 2. */
                                    annotation_props.b.getShort(annotation_props.f(offset) + i * 2)
                            : 0]);
        }
        return lineEndTypes;
    }

    // Serialize a RectFArray vector.
    static int writeRects(@NonNull List<RectF> rects, @NonNull cv builder) {
        // Each rect is a 16 byte struct aligned to 4, written in reverse to keep the list order.
        builder.a(16, rects.size(), 4);
        {
            int _i = rects.size() - 1;
            while (_i >= 0) {
                RectF r = rects.get(_i);
                BoxTable.createBox(builder, r.left, r.bottom, r.right, r.top);
                _i--;
            }
        }
        return builder.b();
    }
}
