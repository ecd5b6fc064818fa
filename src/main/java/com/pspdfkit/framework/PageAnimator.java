/*
 * Animates a zoom on a DocumentView by driving a PageViewController frame by frame. startZoom and
 * zoomToRect set the pivot, start scale and target scale, call onScaleBegin, then post
 * animateFrame on the view's animation timing about every 8 ms. Each frame interpolates the scale
 * linearly by elapsed time and hands onScale only the ratio to the previously applied scale. The
 * last frame applies the remaining ratio and calls onScaleEnd, and the running flag stops any
 * further frames.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.animation.AnimationUtils;

public final class PageAnimator {

    /**
     * Scale at the start of the animation; frames interpolate from here to targetScale.
     */
    private float   startScale;

    /**
     * Scale applied so far, used to turn each frame's absolute scale into a relative factor.
     */
    private float   scale;
    private float   targetScale;
    private float   pivotX;
    private float   pivotY;

    private long    duration;

    private long    startTime;
    private long    lastFrameTime;

    private DocumentView           view;
    private PageViewController     controller;
    private Runnable               frameRunnable;

    public boolean  running = true;

    public PageAnimator(DocumentView view, PageViewController controller) {
        this.view = view;
        this.controller = controller;
    }

    /**
     * Finds the point that stays fixed when the span from inOffset to inExtent is mapped linearly
     * onto the span from outOffset to outExtent, using integer arithmetic. Example: 0..100 onto
     * 50..100 gives diff 50 and pivot (100*50 - 0*100) / 50 = 100. Spans of equal length have no
     * fixed point, so the midpoint of the input span is returned.
     */
    public static int computePivot(int inOffset, int inExtent,
            int outOffset, int outExtent) {
        int diffExtent = inExtent + outOffset - inOffset - outExtent;
        if (diffExtent != 0) {
            return (inExtent * outOffset - inOffset * outExtent) / diffExtent;
        }

        return (inOffset + inExtent) / 2;
    }

    public final void startZoom(float pivotX, float pivotY, float scale, float targetScale) {
        running = false;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.scale = scale;
        this.startScale = scale;
        this.targetScale = targetScale;
        // Fixed at 200 ms for this entry point.
        this.duration = 200;

        controller.onScaleBegin(scale, pivotX, pivotY);
        // Both times are reset together, so the first frame computes a transition of 0.
        startTime = lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
        running = true;

        if (duration > 0) {
            frameRunnable = new Runnable() {
                @Override
                public void run() {
                    animateFrame();
                }
            };
            // The first frame is posted about 8 ms later on the view's animation timing instead of
            // running at once.
            ViewCompat.postOnAnimationDelayed(view, frameRunnable, 8);
        } else {
            animateFrame();
        }
    }

    public final void zoomToRect(@NonNull RectF sourceRect,
                                 @NonNull RectF targetRect,
                                 final float scale,
                                 final long duration) {
        running = false;

        // The smaller of the width and height ratios makes the whole target fit. Example: source
        // 1000x800 and target 250x400 give ratios 4 and 2, so 2 is used and targetScale = 2 *
        // scale, clamped to the controller's zoom range.
        final float scaleX = sourceRect.width() / targetRect.width();
        final float scaleY = sourceRect.height() / targetRect.height();
        final float starting = Math.min(scaleX, scaleY);

        this.targetScale = starting * scale;
        this.targetScale = GeometryUtils.clamp(targetScale, controller.getMinZoom(), controller.getMaxZoom());

        // After clamping, the target rect is widened or narrowed evenly on both sides until,
        // scaled by leftoverScale, it matches the source size. The caller's rect is changed in
        // place. Example: scale 1 and targetScale 2 turn a 250x400 target into 500x400.
        final float leftoverScale = targetScale / scale;
        final float offsetX = sourceRect.width() / leftoverScale - targetRect.width();
        final float offsetY = sourceRect.height() / leftoverScale - targetRect.height();

        targetRect.left -= offsetX / 2;
        targetRect.right += offsetX / 2;
        targetRect.top -= offsetY / 2;
        targetRect.bottom += offsetY / 2;

        // Each pivot is the fixed point of mapping the adjusted target edges onto the source
        // edges; coordinates are truncated to int.
        pivotX = computePivot((int) targetRect.left, (int) targetRect.right,
                (int) sourceRect.left, (int) sourceRect.right);
        pivotY = computePivot((int) targetRect.top, (int) targetRect.bottom,
                (int) sourceRect.top, (int) sourceRect.bottom);
        this.scale = scale;
        this.startScale = scale;
        this.duration = duration;

        // With no real scale change there is no zoom; the controller flings to the target's centre
        // over the duration and running stays false.
        if (Math.abs(scale - targetScale) < 0.0001f) {
            controller.fling((int)((targetRect.left + targetRect.right) / 2f), (int)((targetRect.top + targetRect.bottom) / 2f), (int)duration);
            running = false;
            return;
        }

        controller.onScaleBegin(scale, pivotX, pivotY);
        startTime = lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
        running = true;

        if (this.duration > 0) {
            frameRunnable = new Runnable() {
                @Override
                public void run() {
                    animateFrame();
                }
            };
            ViewCompat.postOnAnimationDelayed(view, frameRunnable, 8);
        } else {
            animateFrame();
        }
    }

    final void animateFrame() {
        if (!running) {
            return;
        }

        float transition = 1.0f;
        if (duration > 0) {
            // The elapsed fraction uses the time recorded at the previous frame. Example: duration
            // 200 and 50 ms elapsed give 0.25, so with startScale 1 and targetScale 3 the
            // intermediate scale is 1.5.
            transition = (lastFrameTime - startTime) / (float) duration;
        }

        if (transition < 1) {
            final float intermediate = startScale + (targetScale - startScale) * transition;
            // onScale takes a relative factor: with 1.2 already applied and an intermediate of
            // 1.5, it receives 1.25.
            final float destScale = intermediate / scale;

            controller.onScale(destScale, pivotX, pivotY);
            scale = intermediate;

            lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
            ViewCompat.postOnAnimationDelayed(view, frameRunnable, 8);
        } else {
            // The exact remaining ratio is applied, so the total lands on targetScale despite
            // float steps; onScaleEnd receives the absolute target.
            controller.onScale(targetScale / scale, pivotX, pivotY);
            controller.onScaleEnd(targetScale);
            running = false;
        }
    }

}
