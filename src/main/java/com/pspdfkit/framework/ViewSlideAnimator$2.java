package com.pspdfkit.framework;

/**
 * End action that reports the animation end and then the shown state.
 */
final class ViewSlideAnimator$2 implements Runnable {
    final ViewSlideAnimator slideAnimator;

    ViewSlideAnimator$2(final ViewSlideAnimator slideAnimator) {
        this.slideAnimator = slideAnimator;
    }

    @Override
    public final void run() {
        this.slideAnimator.callbacks.onAnimationEnd();
        this.slideAnimator.callbacks.onShown();
    }
}
