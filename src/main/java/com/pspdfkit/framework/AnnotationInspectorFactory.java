package com.pspdfkit.framework;

import android.support.annotation.NonNull;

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
}
