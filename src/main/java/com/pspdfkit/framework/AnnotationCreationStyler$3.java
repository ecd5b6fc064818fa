package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Stores the value as a text size, yet passes it to the controller through setThickness.
 */
public final class AnnotationCreationStyler$3 implements SliderPickerInspectorView.SliderPickerListener {

    public AnnotationCreationStyler$3(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
        styler = annotationCreationStyler;
        this.annotationType = annotationType;
    }

    final AnnotationCreationStyler styler;
    final AnnotationType annotationType;

    @Override
    public void onValuePicked(@NonNull SliderPickerInspectorView view, int val) {
        this.styler.preferencesManager.setTextSize(annotationType, val);
        this.styler.controller.setThickness(val);
    }
}
