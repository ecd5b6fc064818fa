/*
 * Holds two listener lists for document editing and forwards events to them after a main-thread
 * check. Mode listeners receive onEnterDocumentEditingMode from notifyEnterDocumentEditingMode.
 * Page-selection listeners receive onDocumentEditingPageSelectionChanged. Both notify methods run
 * MainThread2.checkMainThread before looping.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;

/** Manager that keeps track of listeners for document editing mode. */
public final class DocumentEditingDispatcher implements InternalDocumentEditingManager {
    /**
     * Public, so callers can reach the list directly as well as through register and unregister;
     * only the enter event is dispatched to it here.
     */
    @NonNull
    public final ListenerList<OnDocumentEditingModeChangeListener> modeListeners = new ListenerList<>();
    @NonNull
    private final ListenerList<OnDocumentEditingPageSelectionChangeListener> pageSelectionListeners = new ListenerList<>();

    @Override
    public final void registerDocumentEditingModeChangeListener(@NonNull OnDocumentEditingModeChangeListener l) {
        modeListeners.add(l);
    }

    @Override
    public final void unregisterDocumentEditingModeChangeListener(@NonNull OnDocumentEditingModeChangeListener l) {
        modeListeners.remove(l);
    }

    @Override
    public final void registerDocumentEditingPageSelectionChangeListener(@NonNull OnDocumentEditingPageSelectionChangeListener l) {
        pageSelectionListeners.add(l);
    }

    @Override
    public final void unregisterDocumentEditingPageSelectionChangeListener(@NonNull OnDocumentEditingPageSelectionChangeListener l) {
        pageSelectionListeners.remove(l);
    }

    /**
     * Passes the same controller instance to each mode listener in list order.
     */
    @Override
    public final void notifyEnterDocumentEditingMode(@NonNull DocumentEditingController controller) {
        MainThread2.checkMainThread("Document Editing listeners touched on non ui thread.");
        for (OnDocumentEditingModeChangeListener l : modeListeners) {
            l.onEnterDocumentEditingMode(controller);
        }
    }

    @UiThread
    public final void notifyDocumentEditingPageSelectionChanged(@NonNull DocumentEditingController controller) {
        MainThread2.checkMainThread("Document Editing listeners touched on non ui thread.");
        for (OnDocumentEditingPageSelectionChangeListener l : pageSelectionListeners) {
            l.onDocumentEditingPageSelectionChanged(controller);
        }
    }
}
