/*
 * Draws a filled circle inside a thin ring, both centred on the drawable's bounds. The radii are
 * fixed in dp, while the colours come from the constructor.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class CircleStrokeDrawable extends Drawable {

    private final int    fillRadius;
    private final int    strokeRadius;
    private final Paint  fillPaint;
    private final Paint  strokePaint;

    public CircleStrokeDrawable(@NonNull Context context, @ColorInt int strokeColor,
                                @ColorInt int fillColor) {
        super();
        this.fillPaint = new Paint();
        this.fillPaint.setColor(fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The ring is 1 dp wide and centred on a 10 dp radius, so its inner edge sits at 9.5 dp.
        // With the 8 dp fill this leaves a gap of about 1.5 dp.
        this.strokePaint.setStrokeWidth(ViewUtils.dpToPx(context, 1));
        this.strokePaint.setAntiAlias(true);
        this.fillRadius = ViewUtils.dpToPx(context, 8);
        this.strokeRadius = ViewUtils.dpToPx(context, 10);
    }

    @Override
    public void draw(Canvas canvas) {
        final int width = getBounds().width();
        final int height = getBounds().height();
        // No intrinsic size is reported, so the host's bounds set the centre while the radii stay
        // fixed. For example, 48x48 px bounds put both circles at 24,24.
        canvas.drawCircle((float) width / 2f, (float) height / 2f, this.fillRadius, this.fillPaint);
        canvas.drawCircle((float) width / 2f, (float) height / 2f, this.strokeRadius,
                this.strokePaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha goes to both paints so the fill and the ring fade together.
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the ring are never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
