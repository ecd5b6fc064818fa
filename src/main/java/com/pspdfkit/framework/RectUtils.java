package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * Rectangle helpers that work both on view rectangles (top above bottom) and on PDF rectangles
 * (top below bottom).
 */
public final class RectUtils {

    private RectUtils() {
    }

    @NonNull
    public static PointF getCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /** A PDF rectangle (top above bottom in page space, so top &gt; bottom) of the size, centred on the point. */
    @NonNull
    public static RectF createRect(float centerX, float centerY, float width, float height) {
        // Centre (100, 50), 20 wide, 10 high: left 90, top 55, right 110, bottom 45.
        return new RectF(centerX - width / 2, centerY + height / 2, centerX + width / 2, centerY - height / 2);
    }

    /**
     * Moves the rectangle, without resizing it, so that it lies inside the bounds. A rectangle
     * larger than the bounds is aligned with their left (lower) edge.
     */
    public static void constrainToBounds(@NonNull RectF rect, @NonNull RectF bounds) {
        // Each axis is taken low to high, so the rectangle's orientation makes no difference.
        float dx = shift(Math.min(rect.left, rect.right), Math.max(rect.left, rect.right),
                Math.min(bounds.left, bounds.right), Math.max(bounds.left, bounds.right));
        float dy = shift(Math.min(rect.top, rect.bottom), Math.max(rect.top, rect.bottom),
                Math.min(bounds.top, bounds.bottom), Math.max(bounds.top, bounds.bottom));
        rect.offset(dx, dy);
    }

    /** Adds each edge of the offsets to the matching edge of the rectangle. */
    public static void applyOffsets(@NonNull RectF rect, @NonNull RectF offsets) {
        // The offsets are added edge by edge as they are, with no flip for PDF rectangles.
        rect.set(rect.left + offsets.left, rect.top + offsets.top, rect.right + offsets.right, rect.bottom + offsets.bottom);
    }

    private static float shift(float low, float high, float min, float max) {
        if (high > max) {
            float dx = max - high;
            // If moving back in from the high side would push the low edge below min, align with
            // min instead. Rect 0..30 in bounds 10..20 moves by +10 to 10..40.
            return low + dx < min ? min - low : dx;
        }
        // Zero when the rectangle already lies inside.
        return low < min ? min - low : 0;
    }
}
