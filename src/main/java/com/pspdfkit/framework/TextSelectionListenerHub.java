/*
 * Keeps two listener lists for text selection. Mode listeners are told when selection mode starts
 * or ends, and change listeners can veto a new selection. Each dispatch method first runs
 * MainThread2.checkMainThread, while register and unregister only edit the lists.
 * shouldUpdateSelection asks change listeners in list order and stops at the first refusal.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** Simple proxy class that manages the listeners for text selection.
 */
public final class TextSelectionListenerHub implements InternalTextSelectionManager {
    /**
     * Receives onEnterTextSelectionMode and onExitTextSelectionMode with the controller.
     */
    @NonNull
    private final ListenerList<OnTextSelectionModeChangeListener> modeChangeListeners = new ListenerList<>();
    /**
     * Consulted by shouldUpdateSelection; any one of them can reject a change.
     */
    @NonNull
    private final ListenerList<OnTextSelectionChangeListener> selectionChangeListeners = new ListenerList<>();

    /** Notifies listeners that text selection mode was entered with the given controller. */
    @Override
    public final void addSelectionController(@NonNull TextSelectionController controller) {
        MainThread2.checkMainThread("Text selection listeners touched on non ui thread.");
        for (OnTextSelectionModeChangeListener l : modeChangeListeners) {
            l.onEnterTextSelectionMode(controller);
        }
    }

    /** Notifies listeners that text selection mode was exited with the given controller. */
    @Override
    public final void removeSelectionController(@NonNull TextSelectionController controller) {
        MainThread2.checkMainThread("Text selection listeners touched on non ui thread.");
        for (OnTextSelectionModeChangeListener l : modeChangeListeners) {
            l.onExitTextSelectionMode(controller);
        }
    }

    /** Called when a text selection has been modified.
     *
     * @return true if the selection was accepted. False if it was rejected.
     */
    @Override
    public final boolean shouldUpdateSelection(@Nullable TextSelection oldSelection, @Nullable TextSelection newSelection) {
        MainThread2.checkMainThread("Text selection listeners touched on non ui thread.");
        // Short-circuits: with listeners A, B, C where B returns false, C is never asked and the
        // result is false. Both selections are passed through as given, including null.
        for (OnTextSelectionChangeListener l : selectionChangeListeners) {
            if (!l.onTextSelectionChange(oldSelection, newSelection)) {
                return false;
            }
        }

        // With no listeners, or with all of them agreeing, the change is accepted.
        return true;
    }

    /**
     * Not thread-checked; only the dispatch methods are.
     */
    @Override
    public final void registerTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
        modeChangeListeners.add(onTextSelectionModeChangeListener);
    }

    @Override
    public final void unregisterTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
        modeChangeListeners.remove(onTextSelectionModeChangeListener);
    }

    @Override
    public final void registerTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener onTextSelectionChangeListener) {
        selectionChangeListeners.add(onTextSelectionChangeListener);
    }

    @Override
    public final void unregisterTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener onTextSelectionChangeListener) {
        selectionChangeListeners.remove(onTextSelectionChangeListener);
    }
}
