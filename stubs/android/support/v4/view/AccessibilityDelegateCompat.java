/*
 * Stand-in for the Android support library's AccessibilityDelegateCompat
 * (android.support.v4.view), which can't be had here: ViewCompat.setAccessibilityDelegate installs
 * it on a view; its default behaviour is the view's own.
 */
package android.support.v4.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateCompat {

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        host.onPopulateAccessibilityEvent(event);
    }
}
