package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;

/**
 * Color listener for the detail picker view; it stores the color for this type and applies it to
 * the controller.
 */
public final class AnnotationCreationStyler$4 implements ColorPickerInspectorDetailView.ColorPickerListener {

    public AnnotationCreationStyler$4(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
        styler = annotationCreationStyler;
        this.annotationType = annotationType;
    }

    final AnnotationCreationStyler styler;
    final AnnotationType annotationType;

    @Override
    public void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color) {
        this.styler.preferencesManager.setColor(annotationType, color);
        this.styler.controller.setColor(color);
    }
}
