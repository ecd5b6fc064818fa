/*
 * Runs on the main thread after the save that comes before a pending selection. It hides the
 * page's own rendering of each interactive pending view's annotation, then waits for the next page
 * update to finish the selection.
 */
package com.pspdfkit.framework;

import java.util.List;

final class PendingSelectionCompletion extends ErrorLoggingSubscriber<Void> {
    final SelectionReadyCallback owner;

    PendingSelectionCompletion(SelectionReadyCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCompleted() {
        for (SelectableAnnotationView view : (List<SelectableAnnotationView>) owner.pendingViews) {
            if (view.isInteractive()) {
                owner.selectionController.pageLayout.getState().hideAnnotation(view.getAnnotation());
            }
        }
        owner.selectionController.pageLayout.addPageUpdateListener(new PendingSelectionPageListener(owner));
    }
}
