package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout of the viewer activity that holds the contextual toolbars (such as the annotation
 * tools) and tells listeners about their life and movement.
 */
public class ToolbarCoordinatorLayout extends FrameLayout {

    @Nullable private OnContextualToolbarLifecycleListener lifecycleListener;
    @Nullable private OnContextualToolbarMovementListener movementListener;

    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnContextualToolbarLifecycleListener(@Nullable OnContextualToolbarLifecycleListener listener) {
        lifecycleListener = listener;
    }

    public void setOnContextualToolbarMovementListener(@Nullable OnContextualToolbarMovementListener listener) {
        movementListener = listener;
    }

    /** Told when a contextual toolbar is created, shown and hidden. */
    public interface OnContextualToolbarLifecycleListener {
    }

    /** Told when a contextual toolbar is dragged to another side of the screen. */
    public interface OnContextualToolbarMovementListener {
    }
}
