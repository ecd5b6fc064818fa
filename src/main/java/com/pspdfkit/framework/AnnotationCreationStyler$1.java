package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;

/**
 * Stores the picked color in the preferences for this annotation type and applies it to the
 * controller.
 */
public final class AnnotationCreationStyler$1 implements ColorPickerInspectorView.ColorPickerListener {

    public AnnotationCreationStyler$1(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
        styler = annotationCreationStyler;
        this.annotationType = annotationType;
    }

    final AnnotationCreationStyler styler;
    final AnnotationType annotationType;

    @Override
    public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
        this.styler.preferencesManager.setColor(annotationType, color);
        this.styler.controller.setColor(color);
    }
}
