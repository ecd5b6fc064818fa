package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotation creation controller, allowing modifying the annotation creation style and displaying the picker.
 */
public final class AnnotationCreationPresenter extends BaseModeController
        implements AnnotationCreationController {

    /** This is an internal manager instance that also has mode switching privileges. */
    @NonNull
    protected final InternalAnnotationManager manager;

    @NonNull
    private final PSPDFFragment fragment;

    /** Holds all the annotation creation info except for annotation type. */
    final class CreationStyle {
        @ColorInt int color = 0;
        @ColorInt int fillColor = 0;
        @IntRange(from = 1) int thickness = 10;
    }

    /** The set creation style for the annotation tool variants. */
    @NonNull
    private final CreationStyle style = new CreationStyle();

    /**
     * The tool type shared by all pending creation requests.
     */
    @Nullable
    private AnnotationToolType activeGroupKey;

    /**
     * Every entry shares the tool type stored in activeGroupKey; the list is empty when no
     * creation is pending.
     */
    @NonNull
    public final List<AnnotationCreationHandler> pendingRequests;

    /**
     * Set when a picker was asked for before any inspector controller was bound;
     * bindAnnotationInspectorController checks it.
     */
    private boolean pickerRequested = false;

    /**
     * An inspector controller object managed by this presenter.
     * Can be null if no associated inspector controller exists.
     */
    @Nullable
    private AnnotationInspectorController inspectorController;

    @NonNull private final AnnotationEditingConfiguration editingConfiguration;

    /**
     * While true, style setters update the stored style without calling exitCreationController.
     */
    private boolean suppressUpdates;

    @NonNull private final AnnotationPreferencesManager settings;

    public AnnotationCreationPresenter(@NonNull final InternalAnnotationManager manager,
                                       @NonNull final PSPDFFragment fragment,
                                       @NonNull final AnnotationPreferencesManager settings) {
        super(fragment.getContext(), fragment);

        this.manager = manager;
        this.fragment = fragment;
        this.settings = settings;

        this.editingConfiguration = CollectionUtils.getAnnotationEditingConfiguration(fragment.getContext(), fragment.getConfiguration());

        pendingRequests = new ArrayList<>(5);
        // Must run after super, because context is set by the BaseModeController constructor.
        preferences = PreferenceStore.getInstance(context);
    }

    @NonNull private final PreferenceStore preferences;

    /** When a request is added notify the manager if needed and properly manage the pending requests. */
    public final void addRequest(@NonNull final AnnotationCreationHandler creationHandler) {
        // Manage pending creation annotation requests.
        // Requests of the same tool type are just queued; the manager is notified
        // only for the first request or when the tool type changes.
        final boolean typeChanged;
        // The first request sets the tool type and takes the addCreationController path below.
        if (pendingRequests.size() == 0) {
            this.activeGroupKey = creationHandler.getType();
            pendingRequests.add(creationHandler);
            typeChanged = false;
        } else if (creationHandler.getType().equals(activeGroupKey)) {
            // Still the same type of annotation, just add it to the queue.
            pendingRequests.add(creationHandler);
            // A same-type request returns early, so stored modes and style are not reapplied and
            // the manager is not notified again.
            return;
        } else {
            // Different type of annotation: drop the previous requests.
            pendingRequests.clear();
            // A different tool type replaces every pending request, so only requests of one type
            // are ever queued.
            activeGroupKey = creationHandler.getType();
            pendingRequests.add(creationHandler);
            typeChanged = true;
        }

        // Suppress style change notifications while the stored style is applied.
        suppressUpdates = true;
        // Steps from here run only for the first request or a type change, and always use the
        // newest handler.
        AnnotationCreationMode creationMode = creationHandler.getCreationMode();
        AnnotationType type = creationMode.toAnnotationType();

        // Stores the enum ordinal, so reordering AnnotationCreationMode changes what a stored
        // value refers to.
        preferences.preferences.edit()
                .putInt("last_annotation_creation_mode", creationMode.ordinal())
                .apply();
        if (AnnotationHelper.isTextMarkupMode(creationMode)) {
            preferences.preferences.edit()
                    .putInt("last_annotation_creation_mode_markup", creationMode.ordinal())
                    .apply();
        }
        else if (AnnotationHelper.isStampOrImageMode(creationMode)) {
            preferences.preferences.edit()
                    .putInt("last_annotation_creation_mode_multimedia", creationMode.ordinal())
                    .apply();
        }

        setColor(settings.getColor(type));
        // Free text stores its text size in the thickness slot; the float value is truncated to an
        // int.
        setThickness((int) (type == AnnotationType.FREETEXT ? settings.getTextSize(type) : settings.getThickness(type)));
        if (typeChanged) {
            manager.enterCreationController(this);
        } else {
            manager.addCreationController(this);
        }
        // If anything above throws, the flag stays true and later style changes stop notifying the
        // manager.
        suppressUpdates = false;
    }

    /** Remove a pending request; notifies the manager once no requests are left. */
    public final void removeRequest(@NonNull final AnnotationCreationHandler creationHandler) {
        pendingRequests.remove(creationHandler);
        // Removing a handler that is not in the list still runs this check, which only does
        // anything once the list is empty.
        if (pendingRequests.size() == 0) {
            activeGroupKey = null;
            manager.removeCreationController(this);
        }
    }

    /** Cancel a pending request, same as {@link #removeRequest(AnnotationCreationHandler)}. */
    public final void cancelRequest(@NonNull final AnnotationCreationHandler creationHandler) {
        removeRequest(creationHandler);
    }

    /** A new annotation: it gets the configuration's creator name, and its style is kept as the tool's last used. */
    public final void addAnnotation(@NonNull final Annotation annotation) {
        annotation.setCreator(editingConfiguration.getDefaultCreatorName());
        settings.addAnnotation(annotation);
    }

    @Nullable
    @Override
    public AnnotationCreationMode getActiveAnnotationCreationMode() {
        // The mode of the first pending request stands for the whole group, since all share one
        // tool type.
        if (pendingRequests.size() == 0) {
            return null;
        }
        return pendingRequests.get(0).getCreationMode();
    }

    @Nullable
    @Override
    public AnnotationType getCurrentlyEditedAnnotationType() {
        if (getActiveAnnotationCreationMode() != null) {
            return getActiveAnnotationCreationMode().toAnnotationType();
        }
        return null;
    }

    @NonNull
    @Override
    public PSPDFAnnotationManager getAnnotationManager() {
        return manager;
    }

    @NonNull public InternalAnnotationManager getInternalManager() {
        return manager;
    }

    @Override
    public void changeAnnotationCreationMode(AnnotationCreationMode mode) {
        modeHost.enterAnnotationCreationMode(mode);
    }

    @Override
    public void changeAnnotationCreationMode(AnnotationType type) {
        modeHost.enterAnnotationCreationMode(AnnotationHelper.getCreationModeForType(type));
    }

    @NonNull
    @Override
    public AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
        return editingConfiguration;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @ColorInt
    @Override
    public int getColor() {
        return style.color;
    }

    @Override
    public void setColor(@ColorInt int color) {
        // Setting the same value again is a no-op and sends no notification; the other two style
        // setters work the same way.
        if (style.color != color) {
            style.color = color;
            // Always emit an update when we are not in suppressed mode.
            if (!suppressUpdates) {
                manager.exitCreationController(this);
            }
        }
    }

    @ColorInt
    @Override
    public int getFillColor() {
        return style.fillColor;
    }

    @Override
    public void setFillColor(@ColorInt int fillColor) {
        if (style.fillColor != fillColor) {
            style.fillColor = fillColor;
            // Always emit an update when we are not in suppressed mode.
            if (!suppressUpdates) {
                manager.exitCreationController(this);
            }
        }
    }

    @IntRange(from = 1)
    @Override
    public int getThickness() {
        return style.thickness;
    }

    @Override
    public void setThickness(@IntRange(from = 1) int thickness) {
        if (style.thickness != thickness) {
            style.thickness = thickness;
            // Always emit an update when we are not in suppressed mode.
            if (!suppressUpdates) {
                manager.exitCreationController(this);
            }
        }
    }

    @Override
    public boolean shouldDisplayPicker() {
        // No picker while there are no pending requests.
        if (getActiveAnnotationCreationMode() == null) {
            return false;
        }

        // If no inspector controller was bound yet, remember the picker request and return false for the moment.
        // The request is handled once the inspector controller is bound.
        if (inspectorController == null) {
            pickerRequested = true;
            return false;
        }

        // The false return when pickerRequested is set is not final; the pending request is served
        // on bind.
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
        // Rebinding over an existing controller is treated as a pending picker request, so the
        // manager is notified again.
        if (inspectorController != null) {
            pickerRequested = true;
        }
        inspectorController = controller;

        // If a picker request is pending, re-enter the controller so the manager handles it.
        if (pickerRequested) {
            // pickerRequested is never reset here, so each later bind also triggers
            // enterCreationController.
            manager.enterCreationController(this);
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
