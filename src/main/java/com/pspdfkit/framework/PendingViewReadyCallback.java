/*
 * Ready callback shared by all views of one SelectionState. Each view that reports ready leaves
 * the pending set, and the last one runs the state's OnReadyCallback.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

final class PendingViewReadyCallback implements SelectableAnnotationView.OnReadyForDisplayCallback {
    final SelectionController.SelectionState selectionState;

    PendingViewReadyCallback(SelectionController.SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    @Override
    public final void onReadyForDisplay(@NonNull SelectableAnnotationView view) {
        view.setOnReadyForDisplayCallback(null);
        selectionState.pendingViews.remove(view);
        if (selectionState.onReadyCallback != null && selectionState.pendingViews.isEmpty()) {
            selectionState.onReadyCallback.onReady();
            // Cleared so the same callback cannot run a second time.
            selectionState.onReadyCallback = null;
        }
    }
}
