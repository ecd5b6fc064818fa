package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/** This class is an {@link AnnotationEditingController} used for changing settings of selected annotations. */
public final class AnnotationEditingPresenter extends BaseModeController
        implements AnnotationEditingController {
    @NonNull
    private final PSPDFFragment fragment;

    /** The annotation that is selected for editing. */
    @Nullable
    private Annotation selectedAnnotation;

    /** This is an internal manager instance that also has mode switching privileges. */
    @NonNull
    private final InternalAnnotationManager manager;

    /**
     * An inspector controller object managed by this presenter.
     * Can be null if no associated inspector controller exists.
     */
    @Nullable
    private AnnotationInspectorController inspectorController;

    private boolean pickerRequested = false;

    public AnnotationEditingPresenter(@NonNull final InternalAnnotationManager manager,
                                      @NonNull final PSPDFFragment fragment) {
        super(fragment.getContext(), fragment);

        this.fragment = fragment;
        this.manager = manager;
    }

    /**
     * Exit editing mode into general mode or enter the editing mode for the given annotation.
     * Only pass annotations that are currently on the document!
     * */
    public final void setSelectedAnnotation(@Nullable final Annotation annotation) {
        // Notify the manager that we are exiting editing mode.
        if (annotation == null) {
            // Clearing the selection always notifies the manager, even when nothing was selected.
            manager.removeEditingController(this);
            this.selectedAnnotation = null;
            return;
        }

        // The manager gets add for the first selection and enter for a switch, matching the
        // InternalAnnotationManager contract.
        if (selectedAnnotation == null){
            this.selectedAnnotation = annotation;
            // We are just entering from a different mode, we can therefor just broadcast an
            // add editing controller event.
            manager.addEditingController(this);
            return;
        }

        this.selectedAnnotation = annotation;
        // We are changing the annotation, emit an enter editing controller event.
        manager.enterEditingController(this);
    }

    @Nullable
    @Override
    public Annotation getCurrentlySelectedAnnotation() {
        return selectedAnnotation;
    }

    @NonNull
    @Override
    public PSPDFAnnotationManager getAnnotationManager() {
        return manager;
    }

    @Override
    public void deleteCurrentlySelectedAnnotation() {
        // If no annotation is selected, just exit.
        final Annotation selectedAnnotation = this.selectedAnnotation;
        if (selectedAnnotation == null) {
            return;
        }

        // Does nothing once the fragment is detached from its activity.
        if (fragment.getActivity() == null) {
            return;
        }

        final PSPDFDocument document = fragment.getDocument();
        if (document == null) {
            return;
        }

        // The annotation is removed from the page before the helper runs, and the analytics event
        // is sent only after both succeed.
        document.getAnnotationProvider().removeAnnotationFromPage(selectedAnnotation);
        AnnotationHelper.removeAnnotationWithCallback(fragment, manager, selectedAnnotation);

        GlobalState.getAnalytics()
            .newEvent("delete_annotation")
            .withAnnotation(selectedAnnotation)
            .send();
    }

    @Override
    public void saveCurrentlySelectedAnnotation() {
        // If no annotation is selected, just exit.
        if (selectedAnnotation == null) {
            return;
        }

        if (fragment.getActivity() == null) {
            return;
        }

        // Prepares the annotation for saving, then updates its page; it stays selected.
        selectedAnnotation.prepareForSave();
        AnnotationHelper.attachAnnotation(fragment.getDocument().getInternal(), manager, selectedAnnotation);
    }

    @Override
    public boolean shouldDisplayPicker() {
        if (selectedAnnotation == null) {
            return false;
        }

        // If no inspector controller was bound yet, remember the picker request and return false for the moment.
        // The request is handled once the inspector controller is bound.
        if (inspectorController == null) {
            pickerRequested = true;
            return false;
        }

        return inspectorController.hasAnnotationInspector();
    }

    @Override
    public void toggleAnnotationInspector() {
        if (inspectorController == null) {
            // We have no meaningful way to present the property inspector here anyway.
            return;
        }

        inspectorController.toggleAnnotationInspector(true);
    }

    @Override
    public void bindAnnotationInspectorController(@NonNull AnnotationInspectorController controller) {
        if (inspectorController != null) {
            pickerRequested = true;
        }
        inspectorController = controller;

        // If a picker request is pending, re-enter the controller so the manager handles it.
        if (pickerRequested) {
            // pickerRequested is never cleared, so each later bind re-enters the editing
            // controller again.
            manager.enterEditingController(this);
        }
    }

    @Override
    public void unbindAnnotationInspectorController() {
        inspectorController = null;
    }

    @NonNull
    @Override
    public PSPDFFragment getFragment() {
        return fragment;
    }
}
