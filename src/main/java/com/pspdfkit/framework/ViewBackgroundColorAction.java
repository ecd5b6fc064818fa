/*
 * A FragmentViewCoordinator.ViewAction that sets the background color of the fragment's root
 * layout, with the color fixed at construction.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.ui.PSPDFPasswordView;

public final class ViewBackgroundColorAction implements FragmentViewCoordinator.ViewAction {
    final FragmentViewCoordinator coordinator;
    final int color;

    public ViewBackgroundColorAction(FragmentViewCoordinator coordinator, int color) {
        this.coordinator = coordinator;
        this.color = color;
    }
    @Override
    public void run(@NonNull FrameLayout layout, @NonNull PSPDFPasswordView passwordView, @NonNull View contentView, @NonNull DocumentView pageScrollView) {
        // Uses the coordinator's current references rather than the passed layout, and does
        // nothing if they have been cleared before the action runs.
        if (coordinator.viewRefs == null) { return; }
        coordinator.viewRefs.layout.setBackgroundColor(color);
    }

}
