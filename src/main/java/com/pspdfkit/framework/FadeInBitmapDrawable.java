/*
 * Shows a bitmap that fades in over a previous drawable during the 100 ms after construction,
 * timed on the uptime clock. Progress is computed in draw, so the fade advances only as often as
 * the view redraws. Once the fade is done, the previous drawable is released and plain bitmap
 * drawing resumes. While it is kept, alpha, colour filter and bounds are also forwarded to it.
 */
package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class FadeInBitmapDrawable extends BitmapDrawable {

    private static final int FADE_DURATION_MS = 100;
    /**
     * Alpha the caller asked for. The fade scales it per frame and then restores it.
     */
    private              int alpha            = 255;
    private final long startTime;
    private       boolean fading;
    @Nullable private Drawable previousDrawable;

    public FadeInBitmapDrawable(@NonNull Resources resources, Bitmap bitmap,
                                @Nullable Drawable previousDrawable, boolean fading) {
        super(resources, bitmap);
        // Without fading, the previous drawable is never stored.
        if (fading) {
            this.previousDrawable = previousDrawable;
        }
        this.fading = fading;
        // Timing starts at construction, not at the first draw.
        this.startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.fading) {
            super.draw(canvas);
            return;
        }
        final float normalized =
                (float) (SystemClock.uptimeMillis() - startTime) / (float) FADE_DURATION_MS;
        if (normalized >= 1) {
            this.fading = false;
            this.previousDrawable = null;
            super.draw(canvas);
            return;
        }
        if (this.previousDrawable != null) {
            // The old image is drawn underneath at its own alpha while the new bitmap fades in
            // over it.
            this.previousDrawable.draw(canvas);
        }
        super.setAlpha((int) (normalized * this.alpha));
        super.draw(canvas);
        // Restores the caller's alpha so it is not left at the partial fade value.
        super.setAlpha(this.alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (this.previousDrawable != null) {
            this.previousDrawable.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        if (this.previousDrawable != null) {
            this.previousDrawable.setColorFilter(cf);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps both layers aligned while the fade is running.
        if (this.previousDrawable != null) {
            this.previousDrawable.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }
}
