/*
 * Fills a circle, draws the ImageView's content clipped to it, then strokes a ring on the same
 * circle. The setters only change a Paint and invalidate, so onDraw recomputes everything from the
 * current size and stroke width.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pspdfkit.framework.ViewUtils;

/** An image view drawn as a circle: its background colour fills it, the image is clipped to it, and a ring borders it. */
public class CircleImageView extends ImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPxFloat(context, 1));
    }

    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDp(int widthDp) {
        borderPaint.setStrokeWidth(ViewUtils.dpToPxFloat(getContext(), widthDp));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke, which straddles its path: a 100x80 view with a 3px border gets
        // radius 40 - 1.5 = 38.5, so the ring ends at the view's edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore, so the clip does not cut off the outer half of the ring.
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
