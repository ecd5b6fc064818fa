/*
 * Stand-in for the Android support library's MotionEventCompat (android.support.v4.view), which
 * can't be had here: hands on to the platform MotionEvent.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {

    private MotionEventCompat() {
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
