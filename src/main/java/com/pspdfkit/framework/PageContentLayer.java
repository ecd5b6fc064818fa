/*
 * Renders the full page once through BitmapRenderer at the page rectangle's size, using the
 * inherited background, grayscale and inversion settings and leaving out the page state's hidden
 * annotations. Results come back on the main thread, where they replace the rendering, drop the
 * preview, redraw the page view and notify its listeners. invalidateRendering turns the current
 * bitmap into the preview and lets the next render() start over; recycle drops both bitmaps and
 * any pending rendering.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The page's content: the whole page rendered once at its size for zoom 1, which PageView
 * stretches to the current zoom. While a new rendering is on its way the previous one is kept as
 * a preview.
 */
public final class PageContentLayer extends PageView.PageViewBase {

    private static final String TAG = "PSPDFKit.PageContent";

    @NonNull public final AtomicBoolean hasRendering = new AtomicBoolean(false);
    @Nullable public Bitmap renderedBitmap;
    @Nullable public Bitmap previewBitmap;
    @NonNull public final Rect sourceRect = new Rect();
    @NonNull public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @Nullable private Subscription rendering;

    public PageContentLayer(@NonNull PageView pageView, @NonNull PageLayout.State pageState) {
        super(pageView, pageState);
    }

    /** Renders the page unless a rendering is there or on its way. */
    public void render() {
        // The pending subscription doubles as an in-flight flag, so repeated calls start at most
        // one rendering.
        if (hasRendering.get() || rendering != null) {
            return;
        }
        // Truncated and clamped to at least 1: a 612.7 by 0.4 page rect asks for 612 by 1 pixels.
        final int width = Math.max(1, (int) pageState.pageRect.width);
        final int height = Math.max(1, (int) pageState.pageRect.height);
        FlaggedRequest request = new FlaggedRequest.FlaggedRequestBuilder(pageState.document.getInternal(), pageIndex)
                .setWidth(width)
                .setHeight(height)
                .setBackgroundColor(backgroundColor)
                .setDrawAnnotations(true)
                .setHiddenAnnotationIds(new ArrayList<>(pageState.hiddenAnnotationIds))
                .setToGrayscale(toGrayscale)
                .setInverted(invertColors)
                .build();
        rendering = BitmapRenderer.renderFullPage2(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        rendering = null;
                        renderedBitmap = bitmap;
                        previewBitmap = null;
                        sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        hasRendering.set(true);
                        // Redraws with the new bitmap, then reports PageStates.MODE_PRIMARY to the
                        // page view's listeners.
                        pageView.invalidate();
                        pageView.notifyListeners(PageView.PageStates.MODE_PRIMARY);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing the subscription without setting hasRendering lets the next
                        // render() try again.
                        rendering = null;
                        PDFLog.logError(TAG, throwable, "Page %d could not be rendered.", pageIndex);
                    }
                });
    }

    /** Keeps the current rendering as preview; the next render() renders the page again. */
    public void invalidateRendering() {
        if (rendering != null) {
            rendering.unsubscribe();
            rendering = null;
        }
        // With no current rendering, the older preview, if any, stays in place.
        if (renderedBitmap != null) {
            previewBitmap = renderedBitmap;
        }
        // This alone makes render() start a new rendering, since the subscription was cleared
        // above.
        hasRendering.set(false);
    }

    @Override
    public void recycle() {
        if (rendering != null) {
            rendering.unsubscribe();
            rendering = null;
        }
        hasRendering.set(false);
        renderedBitmap = null;
        previewBitmap = null;
    }
}
