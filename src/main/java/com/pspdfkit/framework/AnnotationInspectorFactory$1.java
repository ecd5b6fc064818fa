package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;

/**
 * Listener for foreground color updates.
 */
public final class AnnotationInspectorFactory$1 implements ColorPickerInspectorView.ColorPickerListener {
    /**
     * Gives access to the controller that saves the edited annotation.
     */
    final AnnotationInspectorFactory factory;
    final Annotation annotation;

    /**
     * The annotation is fixed at construction, so each annotation needs its own listener.
     */
    public AnnotationInspectorFactory$1(final AnnotationInspectorFactory factory, final Annotation annotation) {
        this.factory = factory;
        this.annotation = annotation;
    }

    @Override
    public final void onColorPicked(@NonNull final ColorPickerInspectorView view, @ColorInt final int color) {
        // The color is applied before saving so that the save stores the new value.
        AnnotationHelper.setAnnotationColor(this.annotation, color);
        this.factory.controller.saveCurrentlySelectedAnnotation();
        GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "foreground_color").putInt("value", color).send();
    }
}
