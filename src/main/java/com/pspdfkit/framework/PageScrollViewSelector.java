/*
 * Maps any Boolean emission to the coordinator's current DocumentView, ignoring the value.
 */
package com.pspdfkit.framework;

import rx.functions.Func1;

public final class PageScrollViewSelector implements Func1<Boolean, DocumentView> {
    final FragmentViewCoordinator coordinator;

    public PageScrollViewSelector(FragmentViewCoordinator viewCoordinator) {
        coordinator = viewCoordinator;
    }

    @Override
    public DocumentView call(Boolean whatever) {
        // Reads viewRefs at call time, so the views must already be set.
        return coordinator.viewRefs.pageScrollView;
    }
}
