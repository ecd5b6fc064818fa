/*
 * Fans annotation events out to listeners, keeping six separate ListenerList instances, one per
 * listener type. The register and unregister methods only add to or remove from the matching list
 * and do no thread check. Each notify or controller method first calls
 * MainThread2.checkMainThread. It then walks its list in iteration order and calls one callback on
 * each listener, passing the annotation or controller unchanged. The three creation-mode
 * controller methods share one list and differ only in the callback they invoke. The editing-mode
 * methods work the same way on their own list, while exitCreationController reports to the
 * settings-change list instead.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/**
 * Dispatches annotation events to the registered listeners.
 */
public final class AnnotationEventDispatcher implements InternalAnnotationManager {

    /**
     * Listeners reached through notifyAnnotationChanged, which calls onAnnotationSelected on each
     * of them.
     */
    @NonNull
    private final ListenerList<OnAnnotationSelectedListener> selectedListeners = new ListenerList<>();
    /**
     * Listeners reached through notifyAnnotationRemoved, via onAnnotationDeselected.
     */
    @NonNull
    private final ListenerList<OnAnnotationDeselectedListener> deselectedListeners = new ListenerList<>();
    /**
     * Listeners reached through notifyAnnotationAdded, via onAnnotationUpdated.
     */
    @NonNull
    private final ListenerList<OnAnnotationUpdatedListener> updatedListeners = new ListenerList<>();
    /**
     * Shared by addCreationController, removeCreationController and enterCreationController, which
     * call onEnterAnnotationCreationMode, onExitAnnotationCreationMode and
     * onChangeAnnotationCreationMode respectively.
     */
    @NonNull
    private final ListenerList<OnAnnotationCreationModeChangeListener> creationModeListeners = new ListenerList<>();
    /**
     * Only exitCreationController dispatches to this list.
     */
    @NonNull
    private final ListenerList<OnAnnotationCreationModeSettingsChangeListener> creationModeSettingsListeners = new ListenerList<>();
    /**
     * Shared by the three editing-controller methods, each invoking a different mode callback.
     */
    @NonNull
    private final ListenerList<OnAnnotationEditingModeChangeListener> editingModeListeners = new ListenerList<>();

    /**
     * Registration is not checked for the main thread, unlike dispatch; how a listener added twice
     * is handled is up to ListenerList.
     */
    @Override
    public final void registerAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener onAnnotationSelectedListener) {
        selectedListeners.add(onAnnotationSelectedListener);
    }

    @Override
    public final void unregisterAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener onAnnotationSelectedListener) {
        selectedListeners.remove(onAnnotationSelectedListener);
    }

    @Override
    public final void registerAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener onAnnotationDeselectedListener) {
        deselectedListeners.add(onAnnotationDeselectedListener);
    }

    @Override
    public final void unregisterAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener onAnnotationDeselectedListener) {
        deselectedListeners.remove(onAnnotationDeselectedListener);
    }

    @Override
    public final void registerAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener onAnnotationUpdatedListener) {
        updatedListeners.add(onAnnotationUpdatedListener);
    }

    @Override
    public final void unregisterAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener onAnnotationUpdatedListener) {
        updatedListeners.remove(onAnnotationUpdatedListener);
    }

    @Override
    public final void registerAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener) {
        creationModeListeners.add(onAnnotationCreationModeChangeListener);
    }

    @Override
    public final void  unregisterAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener) {
        creationModeListeners.remove(onAnnotationCreationModeChangeListener);
    }

    @Override
    public final void registerAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener onAnnotationCreationModeSettingsChangeListener) {
        creationModeSettingsListeners.add(onAnnotationCreationModeSettingsChangeListener);
    }

    @Override
    public final void unregisterAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener onAnnotationCreationModeSettingsChangeListener) {
        creationModeSettingsListeners.remove(onAnnotationCreationModeSettingsChangeListener);
    }

    @Override
    public final void registerAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener) {
        editingModeListeners.add(onAnnotationEditingModeChangeListener);
    }

    @Override
    public final void unregisterAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener) {
        editingModeListeners.remove(onAnnotationEditingModeChangeListener);
    }

    /**
     * The event goes to the selected-listener list, not the updated-listener list, and the
     * fromUser flag is passed through untouched.
     */
    @Override
    public final void notifyAnnotationChanged(@NonNull Annotation annotation, boolean fromUser) {
        // The thread check runs before the loop, so it happens even when the list is empty.
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationSelectedListener listener : selectedListeners) {
            listener.onAnnotationSelected(annotation, fromUser);
        }
    }

    /**
     * Mirrors notifyAnnotationChanged but targets the deselected-listener list.
     */
    @Override
    public final void notifyAnnotationRemoved(@NonNull Annotation annotation, boolean fromUser) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationDeselectedListener listener : deselectedListeners) {
            listener.onAnnotationDeselected(annotation, fromUser);
        }
    }

    /**
     * Only the annotation is forwarded; this event carries no fromUser flag.
     */
    @Override
    public final void notifyAnnotationAdded(@NonNull Annotation annotation) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationUpdatedListener listener : updatedListeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    /**
     * Announces entry into creation mode by calling onEnterAnnotationCreationMode with the
     * controller on each creation-mode listener.
     */
    @Override
    public final void addCreationController(@NonNull AnnotationCreationController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onEnterAnnotationCreationMode(controller);
        }
    }

    /**
     * Counterpart of addCreationController on the same list, calling onExitAnnotationCreationMode.
     */
    @Override
    public final void removeCreationController(@NonNull AnnotationCreationController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    /**
     * Uses the same list as add and remove but calls onChangeAnnotationCreationMode, so one
     * registration sees enter, change and exit.
     */
    @Override
    public final void enterCreationController(@NonNull AnnotationCreationController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onChangeAnnotationCreationMode(controller);
        }
    }

    /**
     * Unlike the other creation methods, this notifies the settings-change listeners with
     * onAnnotationCreationModeSettingsChange; creation-mode listeners are not called here.
     */
    @Override
    public final void exitCreationController(@NonNull AnnotationCreationController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationCreationModeSettingsChangeListener listener : creationModeSettingsListeners) {
            listener.onAnnotationCreationModeSettingsChange(controller);
        }
    }

    /**
     * Editing-mode counterpart of addCreationController, calling onEnterAnnotationEditingMode.
     */
    @Override
    public final void addEditingController(@NonNull AnnotationEditingController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onEnterAnnotationEditingMode(controller);
        }
    }

    /**
     * Calls onExitAnnotationEditingMode on each editing-mode listener.
     */
    @Override
    public final void removeEditingController(@NonNull AnnotationEditingController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onExitAnnotationEditingMode(controller);
        }
    }

    /**
     * Calls onChangeAnnotationEditingMode through the same list used for enter and exit.
     */
    @Override
    public final void enterEditingController(@NonNull AnnotationEditingController controller) {
        MainThread2.checkMainThread("Annotation listeners touched on non ui thread.");
        for (OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onChangeAnnotationEditingMode(controller);
        }
    }
}
