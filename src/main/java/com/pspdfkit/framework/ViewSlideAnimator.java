/*
 * Moves a BottomSheetLayout in two ways: by animating its translationY through the view's own
 * property animator, and by counting through int values with a ValueAnimator whose values go to
 * the callbacks. Every entry point first calls cancelAnimations, so a new slide or value run stops
 * whatever was running before it. animateValues and slideIntoView also call onReset before
 * starting. The end actions report onAnimationEnd, then onShown or onHidden.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Animates value changes and vertical slides of a bottom sheet layout.
 */
final class ViewSlideAnimator {

    /**
     * Animation callbacks.
     */
    public interface AnimationCallbacks {
        /**
         * Triggered on every animation update with the current animated value.
         * @param heightValue Current animated value.
         */
        void onValueChanged(final int heightValue);

        /**
         * Triggered before a new animation is started.
         */
        void onReset();

        /**
         * Triggered when the animation is completed.
         */
        void onAnimationEnd();

        /**
         * Triggered when the view is completely hidden.
         */
        void onHidden();

        /**
         * Triggered when the view is completely visible.
         */
        void onShown();
    }

    /**
     * The sheet whose translationY is animated and whose current height sets the slide distances.
     */
    @NonNull
    final BottomSheetLayout view;
    /**
     * Receives the per-frame values, reset notices and completion events for both kinds of
     * animation.
     */
    @NonNull
    final AnimationCallbacks callbacks;

    /**
     * The last animator started by animateValues; it stays null until the first call and is kept
     * so cancelAnimations can stop it.
     */
    @Nullable
    private ValueAnimator animator;

    /**
     * Ends the slide into view through the sheet's onShown.
     */
    @NonNull
    final Runnable onAnimationComplete = new SlideInEndAction(this);

    /** Slides the sheet down out of view; at the end the sheet's onHidden hides it. */
    public final void slideOutOfView() {
        // Stops any running slide or value animation so they don't drive the sheet at the same
        // time.
        cancelAnimations();
        // A translationY equal to the sheet's own height moves it fully below its resting position
        // over 150 ms.
        this.view.animate().setInterpolator(new FastOutLinearInInterpolator()).setDuration(150).translationY(this.view.getHeight());
        // The end action goes on the same view's animator, so it fires when this slide finishes.
        ViewCompat.animate(this.view).withEndAction(new SlideOutEndAction(this));
    }

    public ViewSlideAnimator(@NonNull final BottomSheetLayout view, @NonNull final AnimationCallbacks callbacks) {
        this.view = view;
        this.callbacks = callbacks;
    }

    public final void cancelAnimations() {
        // Stops the translationY slide started by any slide method.
        this.view.animate().cancel();
        if (this.animator != null) {
            // Cancelling a ValueAnimator also fires its end listener, so callbacks.onAnimationEnd
            // runs for an interrupted value animation.
            this.animator.cancel();
        }
    }

    /**
     * The values become the keyframes of ValueAnimator.ofInt; for example, animateValues(300, 500)
     * counts from 300 to 500 in 200 ms, briefly passing 500 because of the overshoot interpolator.
     */
    public final void animateValues(final int... values) {
        final OvershootInterpolator interpolator = new OvershootInterpolator();
        cancelAnimations();
        this.callbacks.onReset();

        (this.animator = ValueAnimator.ofInt(values)).setInterpolator(interpolator);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // The animated value is a boxed Integer here because the animator was built with
                // ofInt.
                callbacks.onValueChanged((int)valueAnimator.getAnimatedValue());
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animator) {
                callbacks.onAnimationEnd();
            }
        });
        this.animator.setDuration(200L);
        this.animator.start();
    }

    public final void slideIntoView(final int previousHeight, final int androidHeight, @Nullable final Runnable endAction) {
        cancelAnimations();

        this.callbacks.onReset();

        // When the sheet has grown (for example, height 600 with previousHeight 400), it starts
        // 200 px lower and slides up to 0.
        if (this.view.getHeight() > previousHeight) {
            // Shift the view down by the extra height and slide it back up
            this.view.setTranslationY(this.view.getHeight() - previousHeight);
            this.view.animate().setInterpolator(new DecelerateInterpolator()).translationY(0.0f);
            if (endAction != null) {
                ViewCompat.animate(this.view).withEndAction(endAction);
            }
        } else if (this.view.getHeight() > androidHeight) {
            this.view.setTranslationY(0.0f);
            this.view.animate().setInterpolator(new DecelerateInterpolator()).translationY(this.view.getHeight() - androidHeight);
        }

        // After the slide, the final action reports onAnimationEnd and then runs the caller's
        // endAction.
        ViewCompat.animate(this.view).withEndAction(new Runnable() {
            @Override
            public final void run() {
                callbacks.onAnimationEnd();
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    /**
     * Runs through the onAnimationComplete field to report a finished slide into view.
     */
    static final class SlideInEndAction implements Runnable {
        final ViewSlideAnimator slideAnimator;

        SlideInEndAction(final ViewSlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        @Override
        public final void run() {
            this.slideAnimator.callbacks.onAnimationEnd();
            this.slideAnimator.callbacks.onShown();
        }
    }

    /**
     * Attached by slideOutOfView so the callbacks learn the sheet is out of view once the slide
     * ends.
     */
    static final class SlideOutEndAction implements Runnable {
        final ViewSlideAnimator slideAnimator;

        SlideOutEndAction(final ViewSlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        @Override
        public final void run() {
            this.slideAnimator.callbacks.onAnimationEnd();
            this.slideAnimator.callbacks.onHidden();
        }
    }
}
