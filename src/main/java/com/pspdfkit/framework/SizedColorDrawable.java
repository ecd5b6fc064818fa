package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

/**
 * This is a {@link ColorDrawable} that has a fixed size determined by its bounds.
 */
public final class SizedColorDrawable extends ColorDrawable {

    /**
     * Reports its bounds as its intrinsic size, so layouts that ask for intrinsic size get the
     * width and height passed in here.
     */
    public SizedColorDrawable(@ColorInt int color, @IntRange(from = 0) int width,
                              @IntRange(from = 0) int height) {
        super(color);
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }
}
