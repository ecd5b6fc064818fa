package com.pspdfkit.framework;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.ViewTreeObserver;

/**
 * Listener to trigger an animation once we know the height of the dialog to animate from.
 */
public final class ShowAnimationListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BottomSheetLayout sheet;

    public ShowAnimationListener(BottomSheetLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onGlobalLayout() {
        // Need to make sure to call this first, to reset state to a good start-point.
        ViewSlideAnimator animator = sheet.animator;
        animator.cancelAnimations();
        // Puts the sheet into the closing state through the bridge before the show animation
        // starts.
        animator.callbacks.onReset();

        // Ready to slide it in.
        animator.view.animate().setInterpolator(new FastOutLinearInInterpolator()).setDuration(150);
        // The view starts one full height below its place, so it needs its laid-out height, which
        // is why this runs on global layout.
        animator.view.setTranslationY(animator.view.getHeight());
        animator.view.animate().translationY(0);
        // When the slide ends, the animator's completion action runs.
        ViewCompat.animate(animator.view).withEndAction(animator.onAnimationComplete);
    }
}
