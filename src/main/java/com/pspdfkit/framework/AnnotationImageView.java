/*
 * Shows an annotation as a bitmap that is rendered off the main thread and stretched with FIT_XY
 * to fill the view. Changing the annotation, or a size drift of more than 10 pixels, sets
 * needsRender. The next layout pass, or a selection, then calls renderAnnotation. That method
 * waits 50 ms on the computation scheduler, renders a view-sized pooled bitmap, and delivers it on
 * the main thread. There the previous bitmap goes back to the session pool, the new one is shown,
 * and the ready callback fires.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.Annotation;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * An ImageView showing an annotation rendered into a bitmap. Matrix changes are ignored.
 */
public class AnnotationImageView extends ImageView implements SelectableAnnotationView<Annotation> {
    @Nullable
    private Annotation annotation;
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private OnReadyForDisplayCallback readyCallback;
    /**
     * The render in flight; null or unsubscribed means none is running, which
     * setOnReadyForDisplayCallback relies on.
     */
    private Subscription renderSubscription;
    /**
     * Set when the annotation or size changes; renderAnnotation clears it only once a render can
     * actually start.
     */
    private boolean needsRender;
    /**
     * View size at the last render attempt, which onSizeChanged compares against to measure drift.
     */
    private int lastWidth;
    private int lastHeight;

    public AnnotationImageView(final Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Rendering waits for layout so that getWidth and getHeight reflect the bounds given by
        // the page layout params.
        if (needsRender) {
            renderAnnotation();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Checked only when nothing is queued and a bitmap exists. For example, last render at
        // 200x100 and new size 205x112: the height moved 12 > 10, so the next layout re-renders.
        if (!needsRender && bitmap != null) {
            // Re-render when the size changed by more than 10 pixels in either direction.
            if (Math.abs(w - lastWidth) > 10 || Math.abs(h - lastHeight) > 10) {
                needsRender = true;
            }
        }
    }

    @Override
    public void setAnnotation(@NonNull final Annotation annotation) {
        // Equal annotations are ignored, so repeated calls neither reset the layout params nor
        // queue another render.
        if (this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;
            setLayoutParams(new PageLayout2.PageLayoutParams(this.annotation.getBoundingBox(), PageLayout2.PageLayoutParams.Mode.SCREEN));

            needsRender = true;
        }
    }

    @Override
    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public final void applyMatrix(@NonNull final Matrix matrix) {}

    @Override
    public final void onSelected() {
        // Forces a render now rather than waiting for the next layout.
        needsRender = true;
        renderAnnotation();
    }

    @Override
    public final void onDeselected() {
    }

    @Override
    public final boolean canLockSelection() {
        return false;
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable final OnReadyForDisplayCallback callback) {
        readyCallback = callback;

        // Fires at once only if no render is pending or running; otherwise the render's success
        // handler calls it.
        if (callback != null && !needsRender && (renderSubscription == null || renderSubscription.isUnsubscribed())) {
            callback.onReadyForDisplay(this);
        }
    }

    private void renderAnnotation() {
        lastWidth = getWidth();
        lastHeight = getHeight();
        // Each bitmap side is capped at 2048 pixels; FIT_XY stretches a capped bitmap over the
        // full view.
        final int width = Math.min(2048, lastWidth);
        final int height = Math.min(2048, lastHeight);

        // Returns with needsRender still set when the view is unmeasured, has no annotation, or
        // the object number is Integer.MIN_VALUE, so a later layout tries again.
        if (width == 0 || height == 0 || annotation == null || annotation.getObjectNumber() == Integer.MIN_VALUE) {
            return;
        }

        needsRender = false;

        // Cancels an older render so its bitmap cannot arrive after a newer one.
        if (renderSubscription != null && !renderSubscription.isUnsubscribed()) {
            renderSubscription.unsubscribe();
        }

        // defer postpones obtaining the pooled bitmap and starting the render until subscription,
        // which happens after the 50 ms delay.
        final Observable<Bitmap> observable = Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                return annotation.renderToBitmapAsync(GlobalState.getSessionState().obtainBitmap(width, height));
            }
        });

        GlobalState.getServiceFactory();
        // Requests within 50 ms of each other unsubscribe the earlier delayed subscription before
        // it renders, so only the last one runs.
        renderSubscription =
            observable.delaySubscription(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap newBitmap) {
                        // Returns the previous bitmap, null on the first render, to the session
                        // pool before replacing it.
                        GlobalState.getSessionState().releaseBitmap(bitmap);
                        bitmap = newBitmap;
                        setImageBitmap(bitmap);

                        renderSubscription = null;

                        if (readyCallback != null) {
                            readyCallback.onReadyForDisplay(AnnotationImageView.this);
                        }

                        // If the pool handed back a bitmap whose size differs from the request,
                        // onSelected starts another render.
                        if (width != newBitmap.getWidth() || height != newBitmap.getHeight()) {
                            onSelected();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // Failures are only logged; needsRender stays false, so nothing retries
                        // until the size or annotation changes or the view is selected.
                        PDFLog.logError(2, "View", throwable, "Could not render annotation: " + annotation);
                    }
                });
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }
}
