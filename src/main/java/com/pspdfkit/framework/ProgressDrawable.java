/*
 * Draws a filled disc in the state's background colour, then a 270-degree arc stroked inside it in
 * one of the state's colours. start records a start time and invalidates the parent. Each draw
 * while running sets the arc's start angle from the elapsed time and posts another invalidation
 * for the next animation frame, so the drawing keeps itself going until stop. The alpha and the
 * colour filter both go to the one paint used for the disc and the arc.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * An indeterminate progress spinner: an arc in the current colour over a background disc (none
 * when the background colour is transparent), turning while started. It redraws the view it is
 * shown in.
 */
public final class ProgressDrawable extends Drawable implements Animatable {

    /** What the spinner is drawn with. */
    public static final class State {
        public int backgroundColor;
        /**
         * Taken modulo the colour count in draw, so with three colours an index of 4 picks
         * colours[1].
         */
        public int colorIndex;
        @NonNull int[] colors = new int[] {0xFF000000};

        public void setColors(@NonNull int[] colors) {
            this.colors = colors;
        }
    }

    @NonNull public final State state = new State();
    @NonNull private final View parent;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final RectF oval = new RectF();
    private final float strokeWidth;
    /**
     * -1 means stopped; isRunning treats any value from zero up as running.
     */
    private long startTime = -1;

    public ProgressDrawable(@NonNull Context context, @NonNull View parent) {
        this.parent = parent;
        // Three density-independent pixels, so a density of 2 gives a 6 px stroke.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        oval.set(getBounds());
        float radius = Math.min(oval.width(), oval.height()) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(state.backgroundColor);
        canvas.drawCircle(oval.centerX(), oval.centerY(), radius, paint);
        // Insetting by twice the stroke width keeps the whole stroke inside the disc.
        oval.inset(strokeWidth * 2, strokeWidth * 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(state.colors[state.colorIndex % state.colors.length]);
        // One turn per 1000 ms at 0.36 degrees per ms: 1250 ms after start gives 250 % 1000 * 0.36
        // = 90 degrees.
        float turn = isRunning() ? (SystemClock.uptimeMillis() - startTime) % 1000 * 0.36f : 0;
        canvas.drawArc(oval, turn, 270, false, paint);
        if (isRunning()) {
            // Once stop has run, the next draw posts nothing, which ends the chain of frames.
            parent.postInvalidateOnAnimation();
        }
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        parent.invalidate();
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
