/*
 * Shows text markup annotations as a rendered image. When the annotation is a highlight, the view
 * draws on a white background into a hardware layer composited with multiply blending. As a
 * result, the highlight colour tints the page beneath instead of covering it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;

/**
 * Image view for text markup annotations; highlights are drawn with multiply blending.
 */
public final class HighlightAnnotationView extends AnnotationImageView {
    public HighlightAnnotationView(@NonNull final Context context, @NonNull final TextMarkupAnnotation annotation) {
        super(context);
        setAnnotation(annotation);
    }

    @Override
    public void setAnnotation(@NonNull final Annotation annotation) {
        // Uses the same equality check as the parent, so the layer setup runs only when the
        // annotation actually changes.
        if (getAnnotation() == null || !getAnnotation().equals(annotation)) {
            super.setAnnotation(annotation);

            if (annotation.getType() == AnnotationType.HIGHLIGHT) {
                final Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                // White leaves colours unchanged under multiply, so unpainted parts of the view do
                // not alter the page.
                setBackgroundColor(Color.WHITE);
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            }
        }
    }
}
