/*
 * Decides how a newly built selection becomes visible once all its views are ready. Without
 * interactive views awaiting content it finishes at once. Otherwise it first runs the controller's
 * saveAnnotationsCompletable, and PendingSelectionCompletion finishes after the next page update.
 * Finishing clears deselectedWithoutSave, shows the selection view and reports each selected
 * annotation as changed.
 */
package com.pspdfkit.framework;

import android.view.View;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

final class SelectionReadyCallback implements SelectionController.SelectionState.OnReadyCallback {
    final SelectionController selectionController;
    final boolean waitForSave;
    /**
     * Views handed on to PendingSelectionCompletion, which hides their interactive annotations.
     */
    final List pendingViews;
    final boolean notifyListeners;

    SelectionReadyCallback(SelectionController selectionController, boolean waitForSave, List pendingViews, boolean notifyListeners) {
        this.selectionController = selectionController;
        this.waitForSave = waitForSave;
        this.pendingViews = pendingViews;
        this.notifyListeners = notifyListeners;
    }

    @Override
    public final void onReady() {
        if (waitForSave) {
            // Save on a background thread before showing the selection.
            selectionController.saveAnnotationsCompletable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PendingSelectionCompletion(this));
        } else {
            finishSelection();
        }
    }

    final void finishSelection() {
        selectionController.deselectedWithoutSave = false;
        selectionController.selectionView.setVisibility(View.VISIBLE);

        // Each annotation is reported with the notifyListeners flag chosen by the caller of
        // selectAnnotations.
        for (Annotation annotation : selectionController.selectedAnnotations) {
            selectionController.annotationStore.notifyAnnotationChanged(annotation, notifyListeners);
        }
    }
}
