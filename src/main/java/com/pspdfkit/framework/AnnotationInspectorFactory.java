/*
 * Turns an annotation chosen in an AnnotationEditingController's fragment into inspector views and
 * connects each view to a listener. On a pick, the listener writes the new value onto the
 * annotation, saves the controller's currently selected annotation, and sends a
 * CHANGE_PROPERTY_IN_INSPECTOR analytics event. The inherited builders decide from the fragment's
 * defaults whether each view exists, and this class chooses which properties to offer per
 * annotation type. Each listener keeps a reference to the factory so it can reach the controller
 * after the views are built.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import android.support.annotation.ColorInt;
import com.pspdfkit.analytics.Analytics;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;

/**
 * Creates inspector views for {@link com.pspdfkit.annotations.Annotation}s of the editing controller's fragment.
 */
public final class AnnotationInspectorFactory extends AnnotationInspectorBase {

    /**
     * The listeners reach this controller through the factory to save the annotation after every
     * pick.
     */
    @NonNull
    final AnnotationEditingController controller;

    public AnnotationInspectorFactory(@NonNull final AnnotationEditingController controller) {
        // Context, preferences and defaults all come from the controller's fragment, so a fragment
        // must already be attached when the factory is created.
        super(controller.getFragment().getContext(), controller.getFragment().getAnnotationPreferences(),
                controller.getFragment().getAnnotationDefaults());
        this.controller = controller;
    }

    /**
     * Checks if property inspector is supported for the specified annotation.
     * @param annotation Annotation to check.
     * @return true if any property of the annotation's type is supported for property inspector
     */
    public final boolean supportsAnnotation(@NonNull final Annotation annotation) {
        // Support depends only on the annotation's type, via the base scan over every property.
        return supportsAnyProperty(annotation.getType());
    }

    /**
     * The pickers of the annotation's properties (colour, ink thickness, free text size), each as
     * its type has it; a pick changes the annotation and saves it.
     */
    @NonNull
    public final List<PropertyInspectorView> createPropertyViews(@NonNull final Annotation annotation) {
        // The array sets the view order: colour, then thickness, then text size.
        AnnotationType type = annotation.getType();
        List<PropertyInspectorView> views = new ArrayList<>();
        // The type tests mean the ink width is read only for ink annotations and the text size
        // only for free text, and every other type gets at most a colour picker.
        for (PropertyInspectorView view : new PropertyInspectorView[] {
                createColorPickerView(type, AnnotationHelper.getAnnotationColor(annotation), new ColorListener(this, annotation)),
                type == AnnotationType.INK ? createThicknessPicker(type, AnnotationHelper.getInkLineWidth(annotation), new ThicknessListener(this, annotation)) : null,
                type == AnnotationType.FREETEXT ? createTextSizePicker(type, AnnotationHelper.getFreeTextSize(annotation), new TextSizeListener(this, annotation)) : null}) {
            // The base builders return null for unsupported or unbounded properties, so those
            // entries are skipped and the list can be empty.
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * The detail picker of the annotation's colour, or null when it has none; a pick changes and
     * saves the annotation, then runs {@code picked}.
     */
    @Nullable
    public final PropertyInspectorView createColorDetailView(@NonNull final Annotation annotation, @NonNull final Runnable picked) {
        // One listener per call holds the annotation that every later pick in this view changes.
        ColorDetailListener listener = new ColorDetailListener(this, annotation);
        // The wrapper runs the listener first, so the colour is already set and saved when the
        // caller's picked action runs.
        return createColorDetailPickerView(annotation.getType(), AnnotationHelper.getAnnotationColor(annotation), (view, color) -> {
            listener.onColorPicked(view, color);
            picked.run();
        });
    }

    /**
     * Listener for foreground color updates.
     */
    static final class ColorListener implements ColorPickerInspectorView.ColorPickerListener {
        /**
         * Gives access to the factory's controller for saving after a pick.
         */
        final AnnotationInspectorFactory factory;
        /**
         * The annotation that every pick in this list picker changes.
         */
        final Annotation annotation;

        ColorListener(final AnnotationInspectorFactory factory, final Annotation annotation) {
            this.factory = factory;
            this.annotation = annotation;
        }

        @Override
        public final void onColorPicked(@NonNull final ColorPickerInspectorView view, @ColorInt final int color) {
            // The colour is set unconditionally, so each pick leads to a save and an analytics
            // event carrying the picked colour int.
            AnnotationHelper.setAnnotationColor(this.annotation, color);
            this.factory.controller.saveCurrentlySelectedAnnotation();
            GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "foreground_color").putInt("value", color).send();
        }
    }

    /**
     * Listener for thickness updates.
     */
    static final class ThicknessListener implements SliderPickerInspectorView.SliderPickerListener {
        /**
         * Gives access to the factory's controller for saving after a slider change.
         */
        final AnnotationInspectorFactory factory;
        final Annotation annotation;

        ThicknessListener(final AnnotationInspectorFactory factory, final Annotation annotation) {
            this.factory = factory;
            this.annotation = annotation;
        }

        @Override
        public final void onValuePicked(@NonNull final SliderPickerInspectorView pickerView, final int pickedValue) {
            // Saving and logging happen only when setInkLineWidth returns true; otherwise the pick
            // changes nothing further.
            if (AnnotationHelper.setInkLineWidth(this.annotation, pickedValue)) {
                this.factory.controller.saveCurrentlySelectedAnnotation();
                GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "thickness").putInt("value", pickedValue).send();
            }
        }
    }

    /**
     * Listener for text size updates.
     */
    static final class TextSizeListener implements SliderPickerInspectorView.SliderPickerListener {
        final AnnotationInspectorFactory factory;
        final Annotation annotation;

        TextSizeListener(final AnnotationInspectorFactory factory, final Annotation annotation) {
            this.factory = factory;
            this.annotation = annotation;
        }

        @Override
        public final void onValuePicked(@NonNull final SliderPickerInspectorView pickerView, final int pickedValue) {
            // Saves and logs only when setFreeTextSize returns true, and reports the action as
            // "text_Size" with the picked point value.
            if (AnnotationHelper.setFreeTextSize(this.annotation, pickedValue)) {
                this.factory.controller.saveCurrentlySelectedAnnotation();
                GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "text_Size").putInt("value", pickedValue).send();
            }
        }
    }

    /**
     * Listener for foreground color updates from the detail picker.
     */
    static final class ColorDetailListener implements ColorPickerInspectorDetailView.ColorPickerListener {
        /**
         * Gives access to the factory's controller for saving after a detail pick.
         */
        final AnnotationInspectorFactory factory;
        final Annotation annotation;

        ColorDetailListener(final AnnotationInspectorFactory factory, final Annotation annotation) {
            this.factory = factory;
            this.annotation = annotation;
        }

        @Override
        public final void onColorPicked(@NonNull final ColorPickerInspectorDetailView view, @ColorInt final int color) {
            // Has the same effect as the list picker's listener and reports the same
            // "foreground_color" action, so analytics record both pickers alike.
            AnnotationHelper.setAnnotationColor(this.annotation, color);
            this.factory.controller.saveCurrentlySelectedAnnotation();
            GlobalState.getAnalytics().newEvent(Analytics.Event.CHANGE_PROPERTY_IN_INSPECTOR).withAnnotation(this.annotation).putString("action", "foreground_color").putInt("value", color).send();
        }
    }
}
