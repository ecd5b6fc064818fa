package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/**
 * Creates inspector views for {@link com.pspdfkit.annotations.Annotation}s of the editing controller's fragment.
 */
public final class AnnotationInspectorFactory extends AnnotationInspectorBase {

    /**
     * Listeners created for this factory save edits through this controller after changing an
     * annotation.
     */
    @NonNull
    final AnnotationEditingController controller;

    /**
     * Context, preferences and defaults all come from the controller's fragment, so the fragment
     * must be available when the factory is built.
     */
    public AnnotationInspectorFactory(@NonNull final AnnotationEditingController controller) {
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
        // Only the annotation's type is checked, not its current values.
        return supportsAnyProperty(annotation.getType());
    }

    /**
     * The pickers of the annotation's properties (colour, ink thickness, free text size), each as
     * its type has it; a pick changes the annotation and saves it.
     */
    @NonNull
    public final List<PropertyInspectorView> createPropertyViews(@NonNull final Annotation annotation) {
        AnnotationType type = annotation.getType();
        List<PropertyInspectorView> views = new ArrayList<>();
        for (PropertyInspectorView view : new PropertyInspectorView[] {
                createColorPickerView(type, AnnotationHelper.getAnnotationColor(annotation), new AnnotationInspectorFactory$1(this, annotation)),
                type == AnnotationType.INK ? createThicknessPicker(type, AnnotationHelper.getInkLineWidth(annotation), new AnnotationInspectorFactory$2(this, annotation)) : null,
                type == AnnotationType.FREETEXT ? createTextSizePicker(type, AnnotationHelper.getFreeTextSize(annotation), new AnnotationInspectorFactory$3(this, annotation)) : null}) {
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
        AnnotationInspectorFactory$4 listener = new AnnotationInspectorFactory$4(this, annotation);
        return createColorDetailPickerView(annotation.getType(), AnnotationHelper.getAnnotationColor(annotation), (view, color) -> {
            listener.onColorPicked(view, color);
            picked.run();
        });
    }
}
