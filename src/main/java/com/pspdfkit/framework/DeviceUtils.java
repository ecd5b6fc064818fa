package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

/**
 * Facts about the device's screen that choose between layouts.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Whether the screen is at least the given width, in density-independent pixels. */
    public static boolean isScreenWidthAtLeast(@NonNull Context context, int widthDp) {
        // This is read from the current configuration on each call, so the answer follows rotation
        // and window changes.
        return context.getResources().getConfiguration().screenWidthDp >= widthDp;
    }

    /**
     * In landscape the soft keyboard does not come up on an implicit request, so it has to be
     * forced.
     */
    public static boolean needsForcedSoftInput(@NonNull Context context) {
        // Only the orientation is checked, and it is read again on each call.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
