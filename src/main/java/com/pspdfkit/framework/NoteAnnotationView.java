package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.NoteAnnotation;

/**
 * A note on the page, drawn as the page draws notes (a square in the note's colour), so that it can
 * be selected and moved. It stays on the page after its selection ends.
 */
public final class NoteAnnotationView extends View implements SelectableAnnotationView<NoteAnnotation> {
    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private NoteAnnotation annotation;

    public NoteAnnotationView(@NonNull Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (annotation == null) return;
        // A colour of 0 is drawn yellow, the same as in PageAnnotationLayer.
        fillPaint.setColor(annotation.getColor() == 0 ? Color.YELLOW : annotation.getColor());
        // The fill comes first, so the border is drawn over it. The view's bounds are the note's
        // box.
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void applyMatrix(@NonNull Matrix matrix) {
        // Position and size come from the layout params set in setAnnotation, so the matrix is not
        // used. Only a redraw is needed.
        invalidate();
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public boolean canLockSelection() {
        return false;
    }

    /** The note is drawn here instead of by the page while it is selected. */
    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public NoteAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public void setAnnotation(@NonNull NoteAnnotation annotation) {
        this.annotation = annotation;
        // The bounding box goes into the layout params. A new annotation replaces both the note
        // and its place.
        setLayoutParams(new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.Mode.SCREEN));
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable OnReadyForDisplayCallback<NoteAnnotation> callback) {
        // Drawing needs nothing loaded, so the view reports ready at once. A null callback is
        // ignored.
        if (callback != null) {
            callback.onReadyForDisplay(this);
        }
    }
}
