/*
 * Stand-in for the Android support library's ViewPropertyAnimatorCompat (android.support.v4.view),
 * which can't be had here: hands on to the view's platform ViewPropertyAnimator.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewPropertyAnimatorCompat {

    private final View view;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
    }

    public ViewPropertyAnimatorCompat withEndAction(Runnable action) {
        view.animate().withEndAction(action);
        return this;
    }
}
