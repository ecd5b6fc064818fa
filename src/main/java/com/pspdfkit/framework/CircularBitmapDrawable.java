/*
 * Builds a square bitmap once, in the constructor: a given drawable is centred over a slightly
 * transparent circle tinted with the foreground colour. Drawing then only copies that cached
 * bitmap. Alpha and colour filter act through the draw paint alone. The intrinsic size is the
 * square's side, so layouts size the drawable from the source width plus padding on both sides.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public final class CircularBitmapDrawable extends Drawable {

    @NonNull private final Bitmap circularBitmap;
    @NonNull
    private final Paint paint;

    public CircularBitmapDrawable(@NonNull Context context, @NonNull Drawable drawable,
                                  @ColorInt int foregroundColor) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is used as is. Any other drawable is rasterized into a new
        // ARGB bitmap at its intrinsic size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Try creating a bitmap from the drawable.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A drawable without an intrinsic size, such as a ColorDrawable reporting -1, gets
                // a 1x1 bitmap so createBitmap never receives a zero or negative size.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            // This changes the bounds of the drawable passed in as a side effect.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final int paddingRadius = ViewUtils.dpToPx(context, 8);
        // Only the width sets the side: the bitmap width plus 8 dp of padding on each side. For
        // example, a 48 px bitmap at density 2 gives 48 + 2 * 16 = 80 px, with the centre at 40.
        final int circleSize = bitmapWidth + 2 * paddingRadius;
        final float center = circleSize / 2f;
        this.circularBitmap = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setBounds(0, 0, circleSize, circleSize);
        final Paint paddingPaint = new Paint();
        paddingPaint.setAntiAlias(true);
        // Alpha 240 of 255 keeps the foreground RGB but lets a little of what lies behind show
        // through.
        paddingPaint.setColor(Color.argb(240, Color.red(foregroundColor), Color.green(foregroundColor),
                Color.blue(foregroundColor)));
        // DST_OVER paints the circle color only where the canvas is empty, filling the padding
        // around the bitmap and leaving the bitmap's pixels unchanged.
        paddingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        final Canvas canvas = new Canvas(this.circularBitmap);
        // The bitmap has to be drawn before the circle because DST_OVER only fills pixels that are
        // still empty. Reversing the order would let the circle cover the bitmap.
        canvas.drawBitmap(bitmap, (circleSize - bitmapWidth) / 2f, (circleSize - bitmapHeight) / 2f,
                null);
        // The radius equals the centre coordinate, so the circle touches all four edges of the
        // square.
        canvas.drawCircle(center, center, center, paddingPaint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(this.circularBitmap, 0, 0, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Reports the cached square's size so wrapping views can measure without bounds being set.
     */
    @Override
    public int getIntrinsicWidth() {
        return this.circularBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.circularBitmap.getHeight();
    }
}
