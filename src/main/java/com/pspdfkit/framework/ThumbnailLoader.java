/*
 * Builds the render for one thumbnail when the deferred Observable from ThumbnailGridAdapter is
 * subscribed, so it runs on the computation scheduler. It returns the holder's previous bitmap to
 * the session pool and takes a pooled bitmap of the requested size. BitmapRenderer then draws into
 * that bitmap, using a plain page request or an editor request depending on whether the adapter
 * has an editor at that moment. Background color, grayscale and inversion are read from the
 * adapter on each call.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import rx.Observable;
import rx.functions.Func0;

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
        GlobalState.getSessionState().releaseBitmap(holder.thumbnail);
        // The request width and height are read back from this bitmap, so the render always
        // matches the bitmap it draws into.
        holder.thumbnail = GlobalState.getSessionState().obtainBitmap(width, height);

        Observable<Bitmap> renderObservable;

        // The editor is checked at render time, not bind time, so an editor set between the two
        // switches the path.
        if (adapter.editor == null) {
            FlaggedRequest nativeRenderRequest = new FlaggedRequest.FlaggedRequestBuilder(adapter.document.getInternal(), position)
                    .setRotation(5)
                    .setReusableBitmap(holder.thumbnail)
                    .setWidth(holder.thumbnail.getWidth())
                    .setHeight(holder.thumbnail.getHeight())
                    .setBackgroundColor(adapter.backgroundColor)
                    .setToGrayscale(adapter.toGrayscale)
                    .setInverted(adapter.invertColors)
                    .build();
            renderObservable = BitmapRenderer.renderFullPage2(nativeRenderRequest);
        } else {
            DocumentEditorRequest.DocumentEditorRequestBuilder requestBuilder =
                    new DocumentEditorRequest.DocumentEditorRequestBuilder(adapter.document.getInternal(), position, adapter.editor)
                            .setDefaultRotation()
                            .setReusableBitmap(holder.thumbnail)
                            .setWidth(holder.thumbnail.getWidth())
                            .setHeight(holder.thumbnail.getHeight())
                            .setBackgroundColor(adapter.backgroundColor)
                            .setToGrayscale(adapter.toGrayscale)
                            .setInverted(adapter.invertColors);
            // The builder's fields are passed to the constructor one by one, so rotation,
            // annotation, form and hidden-id settings are whatever the builder holds after
            // setDefaultRotation.
            renderObservable = BitmapRenderer.renderEditorPage(new DocumentEditorRequest(
                    requestBuilder.handle, requestBuilder.pageIndex, requestBuilder.rotation,
                    requestBuilder.reusableBitmap, requestBuilder.width, requestBuilder.height,
                    requestBuilder.backgroundColor, requestBuilder.drawAnnotations, requestBuilder.drawForms,
                    requestBuilder.hiddenAnnotationIds, requestBuilder.toGrayscale, requestBuilder.invertColors, requestBuilder.editor));
        }
        return renderObservable;
    }

}
