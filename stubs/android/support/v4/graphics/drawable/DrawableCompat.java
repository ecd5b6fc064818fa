/*
 * Stand-in for the Android support library's DrawableCompat
 * (android.support.v4.graphics.drawable), which can't be had here: platform drawables tint
 * themselves on the SDK used here, so wrap returns the drawable itself.
 */
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
