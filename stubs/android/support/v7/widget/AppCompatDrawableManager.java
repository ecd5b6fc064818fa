/*
 * Stand-in for the Android support library's AppCompatDrawableManager (android.support.v7.widget),
 * which can't be had here: loads drawables through the context's resources and theme.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatDrawableManager {

    private static final AppCompatDrawableManager INSTANCE = new AppCompatDrawableManager();

    public static AppCompatDrawableManager get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
