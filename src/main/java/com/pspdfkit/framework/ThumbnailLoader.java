package com.pspdfkit.framework;

import android.graphics.Bitmap;

import rx.Observable;
import rx.functions.Func0;

/**
 * Deferred so bitmap reuse and request building happen on the computation thread at subscription,
 * not when queued.
 */
final class ThumbnailLoader implements Func0<Observable<Bitmap>> {

    final ThumbnailGridAdapter adapter;
    final ThumbnailViewHolder holder;
    final int width;
    final int height;
    final int position;

    ThumbnailLoader(ThumbnailGridAdapter adapter, ThumbnailViewHolder holder, int width, int height, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.position = position;
    }

    @Override
    public Observable<Bitmap> call() {
        return createRenderObservable();
    }

    private Observable<Bitmap> createRenderObservable() {
        // Hand back the previous thumbnail bitmap and obtain one of the requested size.
        GlobalState.getSessionState().recycleBitmap(holder.thumbnail);
        // Width and height are the aspect-corrected w and h from onBindViewHolder, not the maximum
        // slot size.
        holder.thumbnail = GlobalState.getSessionState().obtainBitmap(width, height);

        Observable<Bitmap> renderObservable;

        // Without an editor the stored page is rendered; with one, its current page order and
        // rotation are rendered from the editor.
        if (adapter.editor == null) {
            NativeRenderRequest nativeRenderRequest = new NativeRenderRequest.FlaggedRequestBuilder(adapter.document.getInternal(), position)
                    .setPriority(5)
                    .setBitmap(holder.thumbnail)
                    .setWidth3(holder.thumbnail.getWidth())
                    .setHeight3(holder.thumbnail.getHeight())
                    .setBackgroundColor3(adapter.backgroundColor)
                    .setAnnotated(adapter.toGrayscale)
                    .setInverted(adapter.invertColors)
                    .build();
            renderObservable = BitmapRenderer.renderFullPage2(nativeRenderRequest);
        } else {
            DocumentEditorRenderRequest.DocumentEditorRequestBuilder requestBuilder =
                    new DocumentEditorRenderRequest.DocumentEditorRequestBuilder(adapter.document.getInternal(), position, adapter.editor)
                            .setDefaultPageLimit()
                            .setBitmap(holder.thumbnail)
                            .setWidth2(holder.thumbnail.getWidth())
                            .setHeight2(holder.thumbnail.getHeight())
                            .setBackgroundColor2(adapter.backgroundColor)
                            .setAnnotated(adapter.toGrayscale)
                            .setInverted(adapter.invertColors);
            // Builds the request straight from the builder fields, so any builder setting not
            // copied here is ignored.
            renderObservable = BitmapRenderer.renderEditorPage(new DocumentEditorRenderRequest(
                    requestBuilder.document, requestBuilder.pageIndex, requestBuilder.editor,
                    requestBuilder.pageLimit, requestBuilder.bitmap, requestBuilder.width,
                    requestBuilder.height, requestBuilder.backgroundColor, requestBuilder.annotated,
                    requestBuilder.inverted, requestBuilder.priority));
        }
        return renderObservable;
    }

}
