package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

/**
 * Inspector base built from the controller's fragment context, preferences and defaults.
 */
public final class AnnotationCreationStyler extends AnnotationInspectorBase {

    @NonNull public final AnnotationCreationController controller;

    public AnnotationCreationStyler(@NonNull AnnotationCreationController controller) {
        super(controller.getFragment().getContext(), controller.getFragment().getAnnotationPreferences(), controller.getFragment().getAnnotationDefaults());
        this.controller = controller;
    }

    public boolean supportsMode(@NonNull AnnotationCreationMode mode) {
        // A mode is supported when its annotation type has at least one inspectable property.
        return supportsAnyProperty(mode.toAnnotationType());
    }
}
