/*
 * Draws a grid of round colour swatches in cells one swatch plus one spacing wide, and sizes
 * itself from the colour count and, when wrapping, from the width it is offered. onMeasure, onDraw
 * and onTouchEvent each work out the same column count from singleRow and the width, so measuring,
 * drawing and hit testing agree on where each swatch sits. A tap released on a cell selects its
 * colour, which redraws the indicator, and then tells the listener.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row (or rows) of round color swatches, each with a thin outline; a tap picks a color and tells the listener.
 */
public class ColorPickerView extends View {

    /** Called when the user taps a swatch. */
    public interface ColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView colorPickerView, @ColorInt int color);
    }

    /** Translucent black: a grey ring on white, a darker edge on colours. */
    private static final int OUTLINE_COLOR = 0x42000000;

    /**
     * Shown in array order, left to right and then row by row; the first colour is the initial
     * selection.
     */
    @NonNull private final int[] colors;
    /** True keeps all swatches on one line (the container scrolls it); false wraps them into rows. */
    private final boolean singleRow;
    private final int swatchSize;
    private final int spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private ColorPickedListener listener;
    @ColorInt private int selectedColor;
    private boolean showSelectionIndicator;

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean singleRow) {
        super(context);
        this.colors = colors;
        this.singleRow = singleRow;
        swatchSize = ViewUtils.dpToPx(context, 32);
        spacing = ViewUtils.dpToPx(context, 8);
        // An empty palette starts with transparent selected, which no swatch matches.
        selectedColor = colors.length > 0 ? colors[0] : Color.TRANSPARENT;
    }

    public void setOnColorPickedListener(@Nullable ColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        invalidate();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        invalidate();
    }

    private int columns() {
        // Before layout (width 0), or on one row, each colour gets its own column; keeping at
        // least one column makes the later divisions by the column count safe.
        if (singleRow || getWidth() == 0) return Math.max(1, colors.length);
        // As many columns as fit after the leading spacing: at 200 px wide, with 32 px swatches
        // and 8 px spacing, (200 - 8) / 40 = 4.
        return Math.max(1, Math.min(colors.length, (getWidth() - spacing) / (swatchSize + spacing)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = swatchSize + spacing;
        int width;
        // With an unspecified width, as inside the scrolling container, it asks for all swatches
        // in one line plus the closing spacing.
        if (singleRow || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = colors.length * cell + spacing;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int columns = singleRow ? Math.max(1, colors.length) : Math.max(1, Math.min(colors.length, (width - spacing) / cell));
        // Rounds up: 10 colours in 4 columns need (10 + 3) / 4 = 3 rows, so with 40 px cells the
        // height asked for is 3 * 40 + 8 = 128.
        int rows = (colors.length + columns - 1) / columns;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(rows * cell + spacing, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int columns = columns();
        float radius = swatchSize / 2f;
        for (int i = 0; i < colors.length; i++) {
            float cx = spacing + (i % columns) * (swatchSize + spacing) + radius;
            float cy = spacing + (i / columns) * (swatchSize + spacing) + radius;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            // A thin outline, so that a swatch of the background's colour (white) shows too.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(spacing / 8f);
            paint.setColor(OUTLINE_COLOR);
            // Inset by half the stroke width, so the ring lies inside the swatch's edge.
            canvas.drawCircle(cx, cy, radius - spacing / 16f, paint);
            if (showSelectionIndicator && colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(spacing / 3f);
                // A black dot on light swatches and a white one on dark: white sums to 765, above
                // 384, so it gets black.
                paint.setColor(Color.red(colors[i]) + Color.green(colors[i]) + Color.blue(colors[i]) > 384 ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(cx, cy, radius / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int cell = swatchSize + spacing;
            // Cells are counted from half a spacing in, so a tap in a gap goes to the nearer
            // swatch.
            int column = (int) ((event.getX() - spacing / 2f) / cell);
            int row = (int) ((event.getY() - spacing / 2f) / cell);
            int columns = columns();
            int index = row * columns + column;
            // The column check stops a tap right of the last column from wrapping into the next
            // row's index, and the length check ignores the empty cells of the last row.
            if (column >= 0 && column < columns && row >= 0 && index < colors.length) {
                setSelectedColor(colors[index]);
                if (listener != null) listener.onColorPicked(this, colors[index]);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the ACTION_UP
        // it acts on.
        return true;
    }
}
