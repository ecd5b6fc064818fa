/*
 * Stand-in for the Android support library's ViewCompat (android.support.v4.view), which can't be
 * had here: hands each call on to the platform View, which has all of them on the SDK used here.
 */
package android.support.v4.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void postOnAnimationDelayed(View view, Runnable action, long delayMillis) {
        view.postOnAnimationDelayed(action, delayMillis);
    }

    /** Installs the delegate on the view as a platform accessibility delegate that calls it. */
    public static void setAccessibilityDelegate(View view, final AccessibilityDelegateCompat delegate) {
        // Only onPopulateAccessibilityEvent reaches the delegate; the support library's bridge
        // forwards every delegate call.
        view.setAccessibilityDelegate(delegate == null ? null : new View.AccessibilityDelegate() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                delegate.onPopulateAccessibilityEvent(host, event);
            }
        });
    }
}
