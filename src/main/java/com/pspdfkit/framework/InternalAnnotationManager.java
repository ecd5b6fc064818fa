package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/**
 * Extends the standard {@link com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager} by
 * adding notification and mode change support.
 *
 * This class is used by {@link AnnotationCreationPresenter} and {@link AnnotationEditingPresenter} to
 * notify the central annotation manager about changes in the mode.
 */
public interface InternalAnnotationManager extends PSPDFAnnotationManager {
    /**
     * Called when an annotation gets selected while no annotation was selected before.
     */
    @UiThread
    void addEditingController(@NonNull AnnotationEditingController controller);

    /**
     * Called when the annotation selection is cleared.
     */
    @UiThread
    void removeEditingController(@NonNull AnnotationEditingController controller);

    /**
     * Called when the selected annotation changes to another one, or when an inspector controller
     * is bound while a picker request is pending.
     */
    @UiThread
    void enterEditingController(@NonNull AnnotationEditingController controller);

    /**
     * Called when the first annotation creation request is added.
     */
    @UiThread
    void addCreationController(@NonNull AnnotationCreationController controller);

    /**
     * Called when there are no more pending annotation creation requests.
     */
    @UiThread
    void removeCreationController(@NonNull AnnotationCreationController controller);

    /**
     * Called when a creation request of a different tool type replaces the pending ones, or when
     * an inspector controller is bound while a picker request is pending.
     */
    @UiThread
    void enterCreationController(@NonNull AnnotationCreationController controller);

    /**
     * Called when a creation style property (color, fill color or thickness) is changed.
     */
    @UiThread
    void exitCreationController(@NonNull AnnotationCreationController controller);

    /** Notify the manager that a new annotation was added. */
    @UiThread
    void notifyAnnotationAdded(@NonNull Annotation annotation);

    /** Notify the manager that an annotation was removed. */
    @UiThread
    void notifyAnnotationRemoved(@NonNull Annotation annotation, boolean userInteraction);

    /**
     * Notify the manager that an annotation was changed.
     */
    void notifyAnnotationChanged(@NonNull Annotation annotation, boolean apiDrivenChange);
}
