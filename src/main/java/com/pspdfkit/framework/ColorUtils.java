package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * Colours derived from an annotation's colour for the editor around it.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Black text on a light colour, white text on a dark one. */
    @ColorInt
    public static int getTextColor(@NonNull Context context, @ColorInt int color) {
        return isLight(color) ? Color.BLACK : Color.WHITE;
    }

    /** The toolbar above the colour: the colour a quarter darker. */
    @ColorInt
    public static int getToolbarColor(@ColorInt int color) {
        return shade(color, 0.75f);
    }

    /** The pickers below the colour: the colour a tenth darker. */
    @ColorInt
    public static int getPickerColor(@ColorInt int color) {
        return shade(color, 0.9f);
    }

    private static boolean isLight(@ColorInt int color) {
        // The channels are weighted by how bright each looks: yellow (255, 255, 0) gives about 226
        // and counts as light; pure red gives about 76 and counts as dark.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 160;
    }

    @ColorInt
    private static int shade(@ColorInt int color, float factor) {
        // Alpha is always 255, so a translucent colour gives an opaque shade; the cast truncates,
        // so 255 * 0.75 gives 191.
        return Color.argb(255, (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }
}
