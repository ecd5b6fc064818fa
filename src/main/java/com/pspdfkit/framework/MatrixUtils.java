package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Matrix helpers; the un- variants apply the inverse matrix.
 */
public final class MatrixUtils {

    // Shared scratch buffer; access to it is synchronized.
    private static final float[] scratchValues = new float[2];

    /** Applies the transformation and saves the result to result. */
    @SuppressWarnings("WeakerAccess")
    public static void mapPointTo(@NonNull final PointF point, @NonNull final PointF result, @NonNull final Matrix matrix) {
        result.set(point);
        mapPointsInPlace(result, matrix);
    }

    /** Applies the transformation in place. */
    public static void mapPoint(@NonNull final PointF point, @NonNull final Matrix matrix) {
        mapPointsInPlace(point, matrix);
    }

    /** Applies the reverse transformation in place. */
    @SuppressWarnings("WeakerAccess")
    public static void unmapPoint(@NonNull final PointF point, @NonNull final Matrix matrix) {
        final Matrix flipped = new Matrix();
        // If the matrix cannot be inverted, the result of invert is ignored and the point is
        // mapped through whatever flipped holds.
        matrix.invert(flipped);
        mapPointsInPlace(point, flipped);
    }

    public static void unmapPoints(@NonNull final List<PointF> points, @NonNull final Matrix matrix) {
        final Matrix flipped = new Matrix();
        matrix.invert(flipped);
        for (final PointF point : points) {
            mapPointsInPlace(point, flipped);
        }
    }

    /** Applies the transformation in place. */
    private static void mapPointsInPlace(@NonNull final PointF point, @NonNull final Matrix matrix) {
        // The lock makes the shared two-float buffer usable from several threads, at the cost of
        // serializing every point mapping.
        synchronized (scratchValues) {
            scratchValues[0] = point.x;
            scratchValues[1] = point.y;

            matrix.mapPoints(scratchValues);

            point.x = scratchValues[0];
            point.y = scratchValues[1];
        }
    }

    /** Applies the transformation. Only the horizontal scale component of the matrix is used. */
    @SuppressWarnings("WeakerAccess")
    public static float mapScale(final float scale, @NonNull final Matrix matrix) {
        return scaleByMatrix(scale, matrix);
    }

    /** Applies the inverse transformation. Only the horizontal scale component of the matrix is used. */
    public static float unmapScale(final float scale, @NonNull final Matrix matrix) {
        final Matrix flipped = new Matrix();
        matrix.invert(flipped);
        return scaleByMatrix(scale, flipped);
    }

    public static float scaleByMatrix(final float scale, @NonNull final Matrix matrix) {
        // Multiplies by the matrix's horizontal scale factor.
        final float[] values = new float[9];
        matrix.getValues(values);
        // Index 0 is the horizontal scale (MSCALE_X); rotation or skew terms are ignored, so this
        // is exact only for scale and translate matrices.
        return scale * values[0];
    }

    /** Applies the inverse transformation in place with a vertical flip. */
    public static void unmapRectFlipped(@NonNull final RectF inout, @NonNull final Matrix matrix) {
        final Matrix flipped = new Matrix();
        matrix.invert(flipped);
        flipped.mapRect(inout);
        // Top and bottom are swapped after mapping, so on return top >= bottom, as in a coordinate
        // space whose y axis points upward.
        final float tmp = inout.bottom;
        inout.bottom = inout.top;
        inout.top = tmp;
    }

    /**
     * Applies the inverse transformation with a vertical flip and saves the result in out.
     */
    public static void unmapRectCopy(@NonNull final RectF in, @NonNull final RectF out, @NonNull final Matrix matrix) {
        out.set(in);
        unmapRectFlipped(out, matrix);
    }

    /** Applies the transformation in place. */
    public static void mapRect(@NonNull final RectF inout, @NonNull final Matrix matrix) {
        matrix.mapRect(inout);
    }

    /** Applies the transformation and saves the result in out. */
    @SuppressWarnings("WeakerAccess")
    public static void mapRectTo(@NonNull final RectF in, @NonNull final RectF out, @NonNull final Matrix matrix) {
        out.set(in);
        mapRect(out, matrix);
    }

    /**
     * Creates a new Matrix that fits from into to such that to can be
     * just transformed by this new matrix to make from and to identical.
     */
    public static Matrix createFitMatrix(@NonNull final RectF from, @NonNull final RectF to) {
        // Maps to onto from: scaleX = 200/100 = 2 when from is 200 wide and to is 100 wide. A
        // zero-size to gives infinity or NaN.
        final float scaleX = from.width() / to.width();
        final float scaleY = from.height() / to.height();

        // The translation is applied after the scale.
        final Matrix result = new Matrix();
        result.setScale(scaleX, scaleY);
        // Uses bottom rather than top, so the bottom edges line up; with to.left=10, scaleX=2 and
        // from.left=0, x translates by -20, so 10 maps to 0.
        result.postTranslate(from.left - to.left * scaleX,
                             from.bottom - to.bottom * scaleY);

        return result;
    }
}
