/*
 * A FragmentViewCoordinator.ViewAction that switches document scrolling on or off, with the flag
 * fixed at construction.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.ui.PSPDFPasswordView;

public final class ScrollingEnabledAction implements FragmentViewCoordinator.ViewAction {

    final FragmentViewCoordinator coordinator;
    final boolean enabled;

    public ScrollingEnabledAction(FragmentViewCoordinator coordinator, boolean enabled) {
        this.coordinator = coordinator;
        this.enabled = enabled;
    }

    @Override
    public final void run(@NonNull FrameLayout layout, @NonNull PSPDFPasswordView passwordView, @NonNull View contentView, @NonNull DocumentView pageScrollView) {
        // Acts on the DocumentView passed in, so the flag reaches whichever views the coordinator
        // holds when it runs the action.
        pageScrollView.setScrollingEnabled(this.enabled);
    }

}
