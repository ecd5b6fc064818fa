package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

    /** The pickers of the tool's properties (colour, thickness, text size), each as its type has it. */
    @NonNull
    public List<PropertyInspectorView> createPropertyViews(@NonNull AnnotationCreationMode mode) {
        AnnotationType type = mode.toAnnotationType();
        List<PropertyInspectorView> views = new ArrayList<>();
        for (PropertyInspectorView view : new PropertyInspectorView[] {
                createColorPickerView(type, preferencesManager.getColor(type), new AnnotationCreationStyler$1(this, type)),
                createThicknessPicker(type, preferencesManager.getThickness(type), new AnnotationCreationStyler$2(this, type)),
                createTextSizePicker(type, preferencesManager.getTextSize(type), new AnnotationCreationStyler$3(this, type))}) {
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** The detail picker of the tool's colour, or null when it has none; a pick sets it, then runs {@code picked}. */
    @Nullable
    public PropertyInspectorView createColorDetailView(@NonNull AnnotationCreationMode mode, @NonNull Runnable picked) {
        AnnotationType type = mode.toAnnotationType();
        AnnotationCreationStyler$4 listener = new AnnotationCreationStyler$4(this, type);
        return createColorDetailPickerView(type, preferencesManager.getColor(type), (view, color) -> {
            listener.onColorPicked(view, color);
            picked.run();
        });
    }
}
