/*
 * Page update listener that completes a pending selection on the first page change it sees, by
 * calling finishSelection on its owner.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

final class PendingSelectionPageListener implements PageView.PageUpdateListener {
    final SelectionReadyCallback owner;

    PendingSelectionPageListener(SelectionReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex) {
        owner.finishSelection();
    }

}
