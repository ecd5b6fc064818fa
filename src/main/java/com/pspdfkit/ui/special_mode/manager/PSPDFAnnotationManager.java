package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/**
 * The {@link com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager} manages the registration of
 * listeners for annotation creation mode changes, annotation editing mode changes and
 * annotation selection, deselection and update events.
 */
public interface PSPDFAnnotationManager {

    /*
        Annotation creation listener:
     */

    interface OnAnnotationCreationModeSettingsChangeListener {
        /**
         * Called when the settings of the active creation mode change, not when the mode itself is
         * entered or left.
         */
        void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller);
    }

    /**
     * Registers a listener for creation mode settings changes on the given controller.
     */
    void registerAnnotationCreationModeSettingsChangeListener(
            @NonNull final OnAnnotationCreationModeSettingsChangeListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationCreationModeSettingsChangeListener(
            @NonNull final OnAnnotationCreationModeSettingsChangeListener listener);

    /**
     * Receives enter, change and exit events for annotation creation mode, each with the
     * controller that owns the mode.
     */
    interface OnAnnotationCreationModeChangeListener {
        /**
         * Called when the controller enters annotation creation mode.
         */
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        /**
         * Called when the controller switches between creation modes without leaving creation
         * mode.
         */
        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        /**
         * Notify listeners that {@code controller} has exited the annotation creation mode.
         */
        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    /**
     * Registers a listener for entering, changing and leaving creation mode.
     */
    void registerAnnotationCreationModeChangeListener(
            @NonNull final OnAnnotationCreationModeChangeListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationCreationModeChangeListener(
            @NonNull final OnAnnotationCreationModeChangeListener listener);

    /*
        Annotation editing listener:
     */

    interface OnAnnotationEditingModeChangeListener {
        /**
         * Called when the controller enters annotation editing mode.
         */
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        /**
         * Called when the controller changes its editing state without leaving editing mode.
         */
        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        /**
         * Notify listeners that {@code controller} has exited the annotation editing mode.
         */
        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }

    /**
     * Registers a listener for entering, changing and leaving editing mode.
     */
    void registerAnnotationEditingModeChangeListener(
            @NonNull final OnAnnotationEditingModeChangeListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationEditingModeChangeListener(
            @NonNull final OnAnnotationEditingModeChangeListener listener);


    /*
    Annotation global listeners:
     */

    /**
     * Interface definition for a callback to be invoked whenever any annotation registered
     * in the {@link com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager} is selected
     */
    interface OnAnnotationSelectedListener {
        /**
         * Called when any annotation is selected.
         *
         * @param annotation The selected annotation.
         */
        void onAnnotationSelected(@NonNull final Annotation annotation, boolean isCreated);
    }

    /**
     * Interface definition for a callback to be invoked whenever any annotation registered
     * in the {@link com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager} is deselected
     */
    interface OnAnnotationDeselectedListener {
        /**
         * Called when any annotation is deselected.
         *
         * @param annotation The deselected annotation.
         * @param isDeleted True if annotation was deleted, false if it was only deselected.
         */
        void onAnnotationDeselected(@NonNull final Annotation annotation, boolean isDeleted);
    }

    /**
     * Interface definition for a callback to be invoked whenever any annotation registered
     * in the {@link com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager} is updated
     */
    interface OnAnnotationUpdatedListener {
        /**
         * Called when any annotation is updated.
         *
         * @param annotation The updated annotation.
         */
        void onAnnotationUpdated(@NonNull final Annotation annotation);
    }

    /**
     * Registers a listener that receives every annotation selection event, with a flag telling
     * whether the selection came from creation.
     */
    void registerAnnotationSelectedListener(
            @NonNull final OnAnnotationSelectedListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationSelectedListener(
            @NonNull final OnAnnotationSelectedListener listener);

    /**
     * Registers a listener that receives deselections, including those caused by deletion.
     */
    void registerAnnotationDeselectedListener(
            @NonNull final OnAnnotationDeselectedListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationDeselectedListener(
            @NonNull final OnAnnotationDeselectedListener listener);

    /**
     * Registers a listener for changes to any annotation.
     */
    void registerAnnotationUpdatedListener(
            @NonNull final OnAnnotationUpdatedListener listener);

    /**
     * Removes a listener added with the matching register call.
     */
    void unregisterAnnotationUpdatedListener(
            @NonNull final OnAnnotationUpdatedListener listener);

}
