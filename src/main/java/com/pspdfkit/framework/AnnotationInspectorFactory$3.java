package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Listener for text size updates.
 */
public final class AnnotationInspectorFactory$3 implements SliderPickerInspectorView.SliderPickerListener {
    final AnnotationInspectorFactory factory;
    final Annotation annotation;

    public AnnotationInspectorFactory$3(final AnnotationInspectorFactory factory, final Annotation annotation) {
        this.factory = factory;
        this.annotation = annotation;
    }

    @Override
    public final void onValuePicked(@NonNull final SliderPickerInspectorView pickerView, final int pickedValue) {
        // Saving and the analytics event happen only when the helper reports that the text size
        // was applied.
        if (AnnotationHelper.setFreeTextSize(this.annotation, pickedValue)) {
            this.factory.controller.saveCurrentlySelectedAnnotation();
            // The value sent is the picked slider value, in the slider's integer units.
            GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "text_Size").putInt("value", pickedValue).send();
        }
    }
}
