package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import rx.functions.Func1;

/**
 * Wraps a rendered bitmap in a drawable that cross-fades from the placeholder shown before
 * rendering started.
 */
final class ThumbnailMapper implements Func1<Bitmap, Drawable> {

    final ThumbnailGridAdapter adapter;
    final long uptimeMillis;
    final Drawable thumbnailDrawable;

    ThumbnailMapper(ThumbnailGridAdapter adapter, long uptimeMillis, Drawable thumbnailDrawable) {
        this.adapter = adapter;
        this.uptimeMillis = uptimeMillis;
        this.thumbnailDrawable = thumbnailDrawable;
    }

    @Override
    public Drawable call(Bitmap bitmap) {
        // Check if the renderer was fast. If so, we do not need to fade in the result.
        boolean renderFast = SystemClock.uptimeMillis() - uptimeMillis <= 50;
        return new FadeInBitmapDrawable(adapter.context.getResources(), bitmap, thumbnailDrawable, !renderFast);
    }
}
