package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Listener for thickness updates.
 */
public final class AnnotationInspectorFactory$2 implements SliderPickerInspectorView.SliderPickerListener {
    final AnnotationInspectorFactory factory;
    final Annotation annotation;

    public AnnotationInspectorFactory$2(final AnnotationInspectorFactory factory, final Annotation annotation) {
        this.factory = factory;
        this.annotation = annotation;
    }

    @Override
    public final void onValuePicked(@NonNull final SliderPickerInspectorView pickerView, final int pickedValue) {
        // Saving and the analytics event happen only when the helper reports that the width was
        // applied.
        if (AnnotationHelper.setInkLineWidth(this.annotation, pickedValue)) {
            this.factory.controller.saveCurrentlySelectedAnnotation();
            // The value sent is the picked slider value.
            GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "thickness").putInt("value", pickedValue).send();
        }
    }
}
