/*
 * Builds a rectangle filled with one colour, sized by its bounds and outlined with the given
 * paint's stroke width and colour.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class StrokedRectDrawable extends GradientDrawable {
    public StrokedRectDrawable(@ColorInt int color, @IntRange(from = 0) int width,
                               @IntRange(from = 0) int height, @NonNull Paint paint) {
        setColor(color);
        setBounds(0, 0, width, height);
        // The stroke width is truncated to whole pixels, e.g. 2.7 gives 2.
        setStroke((int) paint.getStrokeWidth(), paint.getColor());
    }
}
