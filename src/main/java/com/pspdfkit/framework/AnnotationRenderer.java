package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.framework.jni.NativeAnnotation;

import rx.Observable;
import rx.functions.Func1;

/**
 * Utility class for rendering annotations off the UI thread.
 */
public final class AnnotationRenderer {
    /**
     * Renders the given annotation to the given bitmap in the background.
     *
     * @param document     Container for the underlying NDK document instance. Used to obtain the correct thread for rendering.
     * @param annotation   The annotation to be rendered.
     * @param provider     The annotation provider which should be used for rendering.
     * @param bitmapToDraw The bitmap to render the annotation into. It will be cleared before we're rendering to obtain transparent pixels.
     *
     * @return An observable which emits the rendered bitmap.
     */
    public static Observable<Bitmap> renderInBackground(@NonNull final DocumentInternal document,
                                                        @NonNull final NativeAnnotation annotation,
                                                        @NonNull final AnnotationProvider provider,
                                                        @NonNull final Bitmap bitmapToDraw) {
        // Size is read once here and reused, so the whole bitmap is always the area rendered into.
        final int width = bitmapToDraw.getWidth();
        final int height = bitmapToDraw.getHeight();
        return Observable.just(bitmapToDraw)
                .map(new Func1<Bitmap, Bitmap>() {
                    @NonNull
                    @Override
                    public Bitmap call(@NonNull Bitmap bitmap) {
                        // Clear the bitmap.
                        bitmap.setHasAlpha(true);
                        // Clearing to 0 together with setHasAlpha(true) leaves transparent pixels
                        // wherever the annotation does not paint.
                        bitmap.eraseColor(0);
                        provider.renderAnnotation(annotation, bitmap, 0, 0, width, height);
                        return bitmap;
                    }
                })
                .subscribeOn(document.getRenderScheduler(5))
                .single();
    }
}
