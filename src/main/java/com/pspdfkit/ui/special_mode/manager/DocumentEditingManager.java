package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;

/** Registers listeners for the document editing mode and its page selection. */
public interface DocumentEditingManager {

    /**
     * There is only an enter callback here; no call marks leaving the mode.
     */
    interface OnDocumentEditingModeChangeListener {
        /** Called on the main thread when the controller enters document editing mode. */
        void onEnterDocumentEditingMode(@NonNull DocumentEditingController controller);
    }

    interface OnDocumentEditingPageSelectionChangeListener {
        /** Called on the main thread when the pages selected in document editing mode change. */
        void onDocumentEditingPageSelectionChanged(@NonNull DocumentEditingController controller);
    }

    /**
     * Unregister the same listener instance, so the manager stops calling it.
     */
    void registerDocumentEditingModeChangeListener(@NonNull OnDocumentEditingModeChangeListener listener);

    void unregisterDocumentEditingModeChangeListener(@NonNull OnDocumentEditingModeChangeListener listener);

    /**
     * Called for every change of the page selection, not only while entering the mode.
     */
    void registerDocumentEditingPageSelectionChangeListener(@NonNull OnDocumentEditingPageSelectionChangeListener listener);

    void unregisterDocumentEditingPageSelectionChangeListener(@NonNull OnDocumentEditingPageSelectionChangeListener listener);
}
