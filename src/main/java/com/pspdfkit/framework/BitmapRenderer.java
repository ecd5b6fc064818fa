/*
 * Turns page render requests into cold RxJava observables that, once subscribed, draw a page, a
 * page region or an editor page into a bitmap on the scheduler the request's document picks for
 * its rotation value, then emit that bitmap once and complete. All three entry points wrap the
 * output in ReusableBitmap, which either borrows the caller's bitmap or obtains one from the
 * session state and then owns it. The bitmap stays locked for the whole draw. Unsubscription is
 * checked before and after drawing, and an owned bitmap goes back to the session state when the
 * work is dropped.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;

/**
 * Renders document pages into bitmaps.
 */
public final class BitmapRenderer {

    // Annotation types passed to every rendering config.
    private static final ArrayList<NativeAnnotationType> annotationTypes = new ArrayList<>(Collections.singletonList(NativeAnnotationType.NOTE));

    /**
     * This class provides reusable bitmap for renderer to use.
     * It will either take the bitmap from an argument or get one from GlobalState.
     */
    static final class ReusableBitmap {
        /**
         * Null only after an owned bitmap has been released back to the session state; getBitmap
         * then throws instead of handing it out.
         */
        @Nullable private Bitmap bitmap;
        /**
         * True only when the bitmap came from the session state, so only such bitmaps are released
         * on unsubscription; a bitmap supplied by the caller is never released here.
         */
        private final boolean ownsBitmap;

        /**
         * Without a caller bitmap both sizes must be positive, e.g. a 0x600 request throws; with
         * one, its width and height must equal the requested ones exactly, e.g. a 400x600 bitmap
         * for a 400x601 request throws.
         */
        private ReusableBitmap(@Nullable final Bitmap reusableBitmap, final int dpWidth, final int dpHeight) {
            if (reusableBitmap == null) {
                if (dpWidth <= 0 || dpHeight <= 0) {
                    throw new IllegalArgumentException("Reusable bitmap is not provided and at least one of size parameters is less or equal to 0.");
                }
                bitmap = GlobalState.getSessionState().obtainBitmap(dpWidth, dpHeight);
                ownsBitmap = true;
            } else if (reusableBitmap.getWidth() != dpWidth || reusableBitmap.getHeight() != dpHeight) {
                throw new IllegalArgumentException("Reusable bitmap size doesn't conform to width and height parameters!");
            } else {
                ownsBitmap = false;
                bitmap = reusableBitmap;
            }
        }

        /**
         * Guards the draw and the final emission against using a bitmap that was already released
         * on an unsubscription path.
         */
        @NonNull
        Bitmap getBitmap() {
            if (bitmap == null) {
                throw new IllegalStateException("Attempted to use recycled bitmap.");
            }
            return bitmap;
        }
    }

    /**
     * Records the time at assembly so the subscription can measure how long the work waited for
     * the render scheduler. When the request's enabled flag is set, the page is drawn through the
     * page cache manager's native cache under a per-page key; otherwise it is drawn directly over
     * the whole bitmap.
     */
    public static Observable<Bitmap> renderFullPage2(@NonNull final FlaggedRequest request) {
        final long startTime = System.currentTimeMillis();

        // Fetched when the observable is built, not when it is subscribed, so the cached draw uses
        // the manager present at assembly time.
        final PageCache pageCache = GlobalState.getManager();

        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            public void call(Subscriber<? super Bitmap> asyncSubscriber) {
                long queueWaitingTime = System.currentTimeMillis() - startTime; // In ms.

                // Created inside call, so each subscription obtains its own owned bitmap; an
                // invalid size throws from here, inside the subscription.
                final ReusableBitmap reusableBitmap = new ReusableBitmap(request.reusableBitmap, request.width, request.height);

                // Locks on the output bitmap so that renders given the same reusable bitmap do not
                // draw into it at the same time. The lock covers both unsubscription checks and
                // the draw, but not the emission to the subscriber.
                synchronized(reusableBitmap.getBitmap()) {
                    Bitmap bitmap = reusableBitmap.getBitmap();

                    // Drops work whose subscriber left while it was queued, returning an owned
                    // bitmap before any drawing cost is paid; nothing is emitted in that case.
                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    // The alpha flag is true only for a background that is not fully opaque:
                    // 0x80FFFFFF has alpha 128 and gives true, while Color.WHITE has alpha 255 and
                    // gives false. The literal flags are the same in all three render methods.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.backgroundColor,true,
                            request.hiddenAnnotationIds,
                            annotationTypes,
                            request.drawForms,
                            request.drawAnnotations,
                            false, true, (byte) 0, true, android.graphics.Color.alpha(request.backgroundColor) < 255, false, request.toGrayscale, request.invertColors);
                    final long renderStart = System.currentTimeMillis();

                    // When enabled, the page is rendered through the native cache.
                    if (request.enabled) {
                        DocumentInternal document = request.handle;
                        int pageIndex = request.pageIndex;
                        PageCache userData = pageCache;

                        final PageHandle pageHandle = document.getPage(pageIndex);
                        // The page key built from the document uid and page index is passed as the
                        // cache location for this page's render.
                        final String cacheDirectory = PageCache.pageKey(document.uid, pageIndex);
                        pageHandle.nativePage.renderPageWithCache(bitmap, userData.nativeCache, cacheDirectory, config);
                    } else {
                        // Draws the whole page over the bitmap's full area, from (0,0) to its
                        // width and height.
                        request.handle.getPage(request.pageIndex).nativePage.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
                    }
                    // Uses the same alpha test as the config, so a page on an opaque background
                    // leaves the bitmap marked as having no alpha.
                    bitmap.setHasAlpha(android.graphics.Color.alpha(request.backgroundColor) < 255);

                    // we need to check it again, since that rendering may take much time to execute
                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    final StringBuilder sb = new StringBuilder();
                    sb.append("renderFullPage() report: [queue_waiting_time = ");
                    sb.append(queueWaitingTime);
                    sb.append("ms, total_rendering_time = ");
                    sb.append(System.currentTimeMillis() - renderStart);
                    sb.append("ms, priority = ");
                    sb.append(request);
                }

                // put rendered bitmap to callback
                asyncSubscriber.onNext(reusableBitmap.getBitmap());
                // Exactly one bitmap is emitted before completion; when the caller supplied a
                // reusable bitmap, that same object is what the subscriber receives.
                asyncSubscriber.onCompleted();
            }
        }).subscribeOn(request.handle.getRenderScheduler(request.rotation));
    }

    /**
     * Follows the same lifecycle as the full-page render, but never uses the native cache. It
     * passes the request's left, top, right and bottom values to the native page draw, where the
     * full-page path passes 0, 0 and the bitmap size.
     */
    public static Observable<Bitmap> renderPageRegion2(@NonNull final CropRequest request) {
        final long startTime = System.currentTimeMillis();

        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            public void call(Subscriber<? super Bitmap> asyncSubscriber) {
                long queueWaitingTime = System.currentTimeMillis() - startTime; // In ms.

                final ReusableBitmap reusableBitmap = new ReusableBitmap(request.reusableBitmap, request.width, request.height);

                synchronized(reusableBitmap.getBitmap()) {
                    Bitmap bitmap = reusableBitmap.getBitmap();

                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.backgroundColor,true,
                            request.hiddenAnnotationIds,
                            annotationTypes,
                            request.drawForms,
                            request.drawAnnotations,
                            false, true, (byte) 0, true, android.graphics.Color.alpha(request.backgroundColor) < 255, false, request.toGrayscale, request.invertColors);
                    final long renderStart = System.currentTimeMillis();

                    CropRequest cropRequest = request;
                    // There is no cached variant here, so every region request runs the native
                    // draw.
                    cropRequest.handle.getPage(cropRequest.pageIndex).nativePage.renderPage(bitmap, cropRequest.left, cropRequest.top, cropRequest.right, cropRequest.bottom, config);
                    bitmap.setHasAlpha(android.graphics.Color.alpha(request.backgroundColor) < 255);

                    // we need to check it again, since that rendering may take much time to execute
                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    final StringBuilder sb = new StringBuilder();
                    sb.append("renderPageRegion() report: [queue_waiting_time = ");
                    sb.append(queueWaitingTime);
                    sb.append("ms, total_rendering_time = ");
                    sb.append(System.currentTimeMillis() - renderStart);
                    sb.append("ms, priority = ");
                    sb.append(request);
                }

                // put rendered bitmap to callback
                asyncSubscriber.onNext(reusableBitmap.getBitmap());
                asyncSubscriber.onCompleted();
            }
        }).subscribeOn(request.handle.getRenderScheduler(request.rotation));
    }

    /**
     * Follows the same lifecycle again, but the request's editor draws its page index into the
     * bitmap instead of a document page, so the page cache and region values play no part. The
     * scheduler is still chosen through the request's document and rotation value.
     */
    public static Observable<Bitmap> renderEditorPage(@NonNull final DocumentEditorRequest request) {
        final long startTime = System.currentTimeMillis();

        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            public void call(Subscriber<? super Bitmap> asyncSubscriber) {
                long queueWaitingTime = System.currentTimeMillis() - startTime; // In ms.

                final ReusableBitmap reusableBitmap = new ReusableBitmap(request.reusableBitmap, request.width, request.height);

                synchronized(reusableBitmap.getBitmap()) {
                    Bitmap bitmap = reusableBitmap.getBitmap();

                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.backgroundColor,true,
                            request.hiddenAnnotationIds,
                            annotationTypes,
                            request.drawForms,
                            request.drawAnnotations,
                            false, true, (byte) 0, true, android.graphics.Color.alpha(request.backgroundColor) < 255, false, request.toGrayscale, request.invertColors);
                    final long renderStart = System.currentTimeMillis();

                    DocumentEditorRequest editorRequest = request;
                    // reusableBitmap.getBitmap() is the same object as bitmap here, because the
                    // field is only nulled on the return paths.
                    editorRequest.editor.render(editorRequest.pageIndex, reusableBitmap.getBitmap(), config);
                    bitmap.setHasAlpha(android.graphics.Color.alpha(request.backgroundColor) < 255);

                    // we need to check it again, since that rendering may take much time to execute
                    if (asyncSubscriber.isUnsubscribed()) {
                        if (reusableBitmap.ownsBitmap) {
                            GlobalState.getSessionState().releaseBitmap(reusableBitmap.bitmap);
                            reusableBitmap.bitmap = null;
                        }
                        return;
                    }

                    final StringBuilder sb = new StringBuilder();
                    sb.append("renderDocumentEditorPage() report: [queue_waiting_time = ");
                    sb.append(queueWaitingTime);
                    sb.append("ms, total_rendering_time = ");
                    sb.append(System.currentTimeMillis() - renderStart);
                    sb.append("ms, priority = ");
                    sb.append(request);
                }

                // put rendered bitmap to callback
                asyncSubscriber.onNext(reusableBitmap.getBitmap());
                asyncSubscriber.onCompleted();
            }
        }).subscribeOn(request.handle.getRenderScheduler(request.rotation));
    }
}
