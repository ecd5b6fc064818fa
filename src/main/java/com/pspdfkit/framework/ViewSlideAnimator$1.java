package com.pspdfkit.framework;

/**
 * End action that reports the animation end and then the hidden state.
 */
final class ViewSlideAnimator$1 implements Runnable {
    final ViewSlideAnimator slideAnimator;

    ViewSlideAnimator$1(final ViewSlideAnimator slideAnimator) {
        this.slideAnimator = slideAnimator;
    }

    @Override
    public final void run() {
        this.slideAnimator.callbacks.onAnimationEnd();
        this.slideAnimator.callbacks.onHidden();
    }
}
