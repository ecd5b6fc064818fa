/*
 * Stand-in for the Android support library's ViewPropertyAnimatorCompat (android.support.v4.view),
 * which can't be had here: hands on to the view's platform ViewPropertyAnimator.
 */
package android.support.v4.view;

import android.animation.TimeInterpolator;
import android.view.View;

public final class ViewPropertyAnimatorCompat {

    private final View view;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
    }

    /**
     * Takes any TimeInterpolator, where the support class asks for an
     * android.view.animation.Interpolator.
     */
    public ViewPropertyAnimatorCompat setInterpolator(TimeInterpolator interpolator) {
        view.animate().setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        view.animate().setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat translationX(float value) {
        view.animate().translationX(value);
        return this;
    }

    public ViewPropertyAnimatorCompat alpha(float value) {
        view.animate().alpha(value);
        return this;
    }

    public ViewPropertyAnimatorCompat withEndAction(Runnable action) {
        view.animate().withEndAction(action);
        return this;
    }
}
