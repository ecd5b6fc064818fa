package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Stores the picked thickness for this annotation type and applies it to the controller.
 */
public final class AnnotationCreationStyler$2 implements SliderPickerInspectorView.SliderPickerListener {

    public AnnotationCreationStyler$2(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
        styler = annotationCreationStyler;
        this.annotationType = annotationType;
    }

    final AnnotationCreationStyler styler;
    final AnnotationType annotationType;

    @Override
    public void onValuePicked(@NonNull SliderPickerInspectorView view, int val) {
        this.styler.preferencesManager.setThickness(annotationType, val);
        this.styler.controller.setThickness(val);
    }
}
