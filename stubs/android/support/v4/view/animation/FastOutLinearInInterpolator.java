/*
 * Stand-in for the Android support library's FastOutLinearInInterpolator
 * (android.support.v4.view.animation), which can't be had here: the material "fast out, linear in"
 * curve, a cubic Bezier through (0.4, 0) and (1, 1), done by the platform's PathInterpolator.
 */
package android.support.v4.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class FastOutLinearInInterpolator implements Interpolator {

    private final Interpolator curve = new PathInterpolator(0.4f, 0f, 1f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
