/*
 * Pools released bitmaps for reuse. obtainBitmap scans the pool for one of the same width and
 * height and creates a new bitmap only when none matches. releaseBitmap ignores null, recycled or
 * already pooled bitmaps. Both methods lock the pool, so calls from different threads do not
 * interleave.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/** Reuses ARGB bitmaps: one released is handed out again for the same size. Keeps at most MAX_POOLED. */
public final class BitmapPool {
    private static final int MAX_POOLED = 16;
    private final ArrayList<Bitmap> pool = new ArrayList<>();

    @NonNull
    public synchronized Bitmap obtainBitmap(int width, int height) {
        for (int i = 0; i < pool.size(); i++) {
            Bitmap bitmap = pool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                // The match is removed from the pool, so a pooled bitmap is handed to one caller
                // at a time.
                return pool.remove(i);
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized void releaseBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= MAX_POOLED) {
            // Adds go to the end, so index 0 is the oldest entry, and it is dropped to make room.
            pool.remove(0);
        }
        pool.add(bitmap);
    }
}
