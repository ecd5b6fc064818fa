/*
 * Geometry and text-fitting helpers for stamp drawing. The checkmark and cross outlines come in a
 * 100-unit square with the y axis pointing up, for the caller to scale and flip. The ribbon path
 * is built directly in the given bounds, either as a solid shape or as a border band. fitTextSize
 * picks the largest size from a fixed table that fits a box, and centerText shrinks a rectangle
 * around the text it will hold.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;

final class StampUtils {
    /**
     * Candidate sizes in points, sorted ascending as the binary search in fitTextSize requires.
     */
    private static final float[] TEXT_SIZES = {
            2f,    4f,    6f,    8f,    9f,   10f,
            12f,   14f,   18f,   20f,   25f,   30f,
            35f,   40f,   45f,   50f,   55f,   60f,
            70f,   80f,   90f,  100f,  110f,  120f,
            130f,  144f
    };

    @NonNull
    public static Path createCheckmarkPath() {
        // Define a "checkmark" path for accepted stamps.
        // Set current position to {15.51, 50.08}
        Path path = new Path();
        // Coordinates assume y grows upward within 0..100; StampDrawable.configureShape flips and
        // scales them.
        path.moveTo(15.51f, 50.08f);
        path.lineTo(5.50f, 43.47f);
        path.lineTo(30.70f, 6.52f);
        path.lineTo(60.07f, 45.67f);
        path.lineTo(95.49f, 84.17f);
        path.lineTo(78.69f, 93.38f);
        path.lineTo(30.70f, 32.84f);
        path.lineTo(21.10f, 56.53f);
        path.close();
        return path;
    }

    @NonNull
    public static Path createCrossPath() {
        // Define a "cross" path for rejected stamps.
        // Set current position to {6.5, 20.01}
        Path path = new Path();
        path.moveTo(6.50f, 20.01f);
        path.lineTo(37.21f, 49.5f);
        path.lineTo(6.50f, 80.21f);
        path.lineTo(18.79f, 92.5f);
        path.lineTo(49.5f, 61.79f);
        path.lineTo(80.21f, 92.5f);
        path.lineTo(92.5f, 80.21f);
        path.lineTo(61.79f, 49.5f);
        path.lineTo(92.5f, 20.01f);
        path.lineTo(80.21f, 6.5f);
        path.lineTo(49.5f, 37.21f);
        path.lineTo(18.79f, 6.5f);
        path.close();
        return path;
    }

    @NonNull
    public static Path createRibbonPath(@NonNull RectF bounds,
                                        float radiusTopLeftRx, float radiusTopLeftRy,
                                        float strokeWidth) {
        // The two radius arguments shape the top-right and bottom-right corners; the left end
        // comes to a point at mid-height and is not rounded.
        float x = bounds.left;
        float y = bounds.top;
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Clamp radius to half of the width and height.
        radiusTopLeftRx = GeometryUtils.clamp(radiusTopLeftRx, 0.0f, width / 2);
        radiusTopLeftRy = GeometryUtils.clamp(radiusTopLeftRy, 0.0f, height / 2);

        // Offset for the indentation in the middle of the ribbon. 5th of the width.
        float signXOffset = bounds.width() / 5;
        float signYOffset = bounds.top + height / 2;

        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);

        // A zero stroke width asks for the solid shape used as the fill; any other value produces
        // the outline band.
        if (strokeWidth == 0.0f) {
            // Build a filled ribbon shape. Start in the middle of the left side.
            path.moveTo(x, signYOffset);
            // Draw left side.
            path.lineTo(x + signXOffset, y);
            path.lineTo(bounds.right - radiusTopLeftRx, y);
            path.rQuadTo(radiusTopLeftRx, 0, radiusTopLeftRx, radiusTopLeftRy);
            path.lineTo(bounds.right, bounds.bottom - radiusTopLeftRy);
            path.rQuadTo(0, radiusTopLeftRy, -radiusTopLeftRx, radiusTopLeftRy);
            path.lineTo(x + signXOffset, bounds.bottom);
            path.lineTo(x, signYOffset);
            path.close();
        } else {
            // Build the left indentation and the rounded outline as separate contours.
            Path outerPath = new Path();
            // Shifting the slanted edges sideways by strokeWidth·√2 gives a band strokeWidth
            // thick, measured across the edge, when that edge runs at 45 degrees; e.g. a 1px
            // stroke shifts by about 1.41px.
            float offset = (float) (strokeWidth * Math.sqrt(2.0f));
            outerPath.moveTo(x, signYOffset);
            outerPath.lineTo(x + signXOffset, y);
            outerPath.lineTo(x + signXOffset + offset, y);
            outerPath.lineTo(x + offset, signYOffset);
            outerPath.lineTo(x + signXOffset + offset, bounds.bottom);
            outerPath.lineTo(x + signXOffset, bounds.bottom);
            outerPath.lineTo(x, signYOffset);
            outerPath.close();

            // Runs out along the top edge, right corners and bottom edge, then back inside them at
            // one stroke width, closing into a C-shaped band.
            Path innerPath = new Path();
            innerPath.moveTo(x + signXOffset, y);
            innerPath.lineTo(bounds.right - radiusTopLeftRx, y);
            innerPath.rQuadTo(radiusTopLeftRx, 0, radiusTopLeftRx, radiusTopLeftRy);
            innerPath.lineTo(bounds.right, bounds.bottom - radiusTopLeftRy);
            innerPath.rQuadTo(0, radiusTopLeftRy, -radiusTopLeftRx, radiusTopLeftRy);
            innerPath.lineTo(x + signXOffset, bounds.bottom);

            // The inner corners use radii one stroke width smaller, e.g. 5px inside 6px for a 1px
            // stroke.
            radiusTopLeftRy -= strokeWidth;
            radiusTopLeftRx -= strokeWidth;

            innerPath.lineTo(x + signXOffset, bounds.bottom - strokeWidth);
            innerPath.lineTo(bounds.right - strokeWidth - radiusTopLeftRx, bounds.bottom - strokeWidth);
            innerPath.rQuadTo(radiusTopLeftRx, 0, radiusTopLeftRx, -radiusTopLeftRy);
            innerPath.lineTo(bounds.right - strokeWidth, y + strokeWidth + radiusTopLeftRy);
            innerPath.rQuadTo(0, -radiusTopLeftRy, -radiusTopLeftRx, -radiusTopLeftRy);
            innerPath.lineTo(x + signXOffset, y + strokeWidth);
            innerPath.lineTo(x + signXOffset, y);
            innerPath.close();

            // Combine both paths together to form the border.
            path.addPath(outerPath);
            path.addPath(innerPath);
        }
        return path;
    }

    public static float fitTextSize(@NonNull String text, @NonNull Paint paint,
                                    float width, float height, @NonNull DisplayMetrics metrics) {
        // An empty box returns 0 at once; no size is tried and the paint is left as it was.
        if (width <= 0 || height <= 0)
            return 0.f;

        Rect bounds = new Rect();
        int fittingIndex = 0;
        int minIndex = 0;
        int maxIndex = TEXT_SIZES.length - 1;

        while (minIndex <= maxIndex) {
            // Binary search over indices; with 26 sizes the first try is index 12 (35pt), followed
            // by index 5 if that is too big or index 19 if it fits.
            int selectedIndex = minIndex + (maxIndex - minIndex) / 2;
            // Each trial sets the size on the caller's paint, so the paint ends up holding the
            // last size tried; callers set the returned size afterwards.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                    TEXT_SIZES[selectedIndex], metrics));
            paint.getTextBounds(text, 0, text.length(), bounds);
            int boundsWidth = bounds.width();
            int boundsHeight = bounds.height();

            // A size fits only if the text bounds are strictly smaller than the box in both
            // directions.
            if (boundsWidth >= width || boundsHeight >= height) {
                // The size we're trying to fit is too big, search the smaller sizes.
                maxIndex = selectedIndex - 1;
            } else {
                // Remember the biggest size that fits so far.
                fittingIndex = selectedIndex;
                minIndex = selectedIndex + 1;
            }
        }
        // Use the biggest size that still fits.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                TEXT_SIZES[fittingIndex], metrics);
    }

    public static void centerText(@NonNull String text, @NonNull RectF rect, @NonNull Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Insets by half the free space on each side, truncated to whole pixels and never
        // negative; e.g. a 100px wide rect holding 60px of text loses 20px on each side, while
        // text wider than the rect leaves that dimension unchanged.
        rect.inset(
                (int)Math.max(0.0f, (rect.width() - bounds.width()) / 2.0f),
                (int)Math.max(0.0f, (rect.height() - bounds.height()) / 2.0f));
    }
}
