package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/**
 * The controller of the annotation editing mode, as PSPDFAnnotationManager's mode
 * listeners receive it: the selected annotation, deleting and saving it, and the inspector.
 */
public interface AnnotationEditingController {
    /**
     * Null while no annotation is selected.
     */
    @Nullable Annotation getCurrentlySelectedAnnotation();
    PSPDFAnnotationManager getAnnotationManager();
    /**
     * Both act on the annotation getCurrentlySelectedAnnotation returns.
     */
    void deleteCurrentlySelectedAnnotation();
    void saveCurrentlySelectedAnnotation();
    boolean shouldDisplayPicker();
    void toggleAnnotationInspector();
    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController controller);
    void unbindAnnotationInspectorController();
    PSPDFFragment getFragment();
}
