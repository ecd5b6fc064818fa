package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The layout of the viewer activity that holds the contextual toolbar (the annotation creation
 * toolbar) along its top or bottom edge and tells listeners about its life and movement. A drag
 * on the toolbar moves it; let go in the other half, it docks at the other edge.
 */
public class ToolbarCoordinatorLayout extends FrameLayout {

    /** The edge a contextual toolbar is docked at. */
    public enum Position {
        TOP,
        BOTTOM
    }

    @Nullable private OnContextualToolbarLifecycleListener lifecycleListener;
    @Nullable private OnContextualToolbarMovementListener movementListener;
    @Nullable private AnnotationCreationToolbar toolbar;
    /**
     * Only a drop at the other edge changes this; removing a toolbar keeps it.
     */
    @NonNull private Position position = Position.TOP;
    /** Where the touch that may drag the toolbar went down, or NaN while there is none. */
    private float dragStartY = Float.NaN;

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

    /** Shows the toolbar at the edge the last one was docked at (first at the top), in place of any other. */
    public void showToolbar(@NonNull AnnotationCreationToolbar newToolbar) {
        // The old toolbar is removed first, so its remove call comes before the new one's prepare
        // call.
        removeToolbar();
        if (lifecycleListener != null) {
            // During this call the toolbar field is still null, so getBottomToolbarHeight returns
            // 0.
            lifecycleListener.onPrepareContextualToolbar(newToolbar);
        }
        toolbar = newToolbar;
        addView(newToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                position == Position.TOP ? Gravity.TOP : Gravity.BOTTOM));
        if (lifecycleListener != null) {
            lifecycleListener.onShowContextualToolbar(newToolbar);
        }
    }

    /** Removes the toolbar shown, if there is one. */
    public void removeToolbar() {
        // The field is cleared before removeView and the callback, so a listener that calls back
        // sees no toolbar and a second removal returns at once.
        AnnotationCreationToolbar removed = toolbar;
        if (removed == null) {
            return;
        }
        toolbar = null;
        removeView(removed);
        if (lifecycleListener != null) {
            lifecycleListener.onRemoveContextualToolbar(removed);
        }
    }

    /** The height of the toolbar docked at the bottom, or 0 while none is there. */
    public int getBottomToolbarHeight() {
        // Also 0 before the toolbar is laid out, as its height is then 0.
        return toolbar != null && position == Position.BOTTOM ? toolbar.getHeight() : 0;
    }

    /** Takes over a touch that went down on the toolbar once it moves up or down further than a tap does. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (toolbar == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Uses the laid-out bounds without translation; each release sets the translation back
            // to 0, so at a down they match where the toolbar is drawn.
            boolean onToolbar = event.getY() >= toolbar.getTop() && event.getY() < toolbar.getBottom();
            // NaN marks a touch that began off the toolbar; such a touch stays with the children.
            dragStartY = onToolbar ? event.getY() : Float.NaN;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // With a NaN start the difference is NaN and the comparison false, so such touches are
            // never taken. With a slop of 24 px a move 25 px from the start is taken; returning
            // true sends the rest of the gesture to onTouchEvent and a cancel to the child.
            return Math.abs(event.getY() - dragStartY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return false;
    }

    /** The toolbar follows the drag; let go, it docks at the edge of the half it is in. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that began off the toolbar is left unhandled.
        if (toolbar == null || Float.isNaN(dragStartY)) {
            return false;
        }
        AnnotationCreationToolbar dragged = toolbar;
        // Keeps the toolbar inside the layout: layout 1000 high, toolbar from 0 to 100, a drag of
        // +950 gives 900 and one of -50 gives 0.
        float offset = Math.max(-dragged.getTop(), Math.min(getHeight() - dragged.getBottom(), event.getY() - dragStartY));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragged.setTranslationY(offset);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragStartY = Float.NaN;
            // Translation goes back to 0 first, so the toolbar either snaps back or is laid out at
            // its new edge.
            dragged.setTranslationY(0);
            // The toolbar's centre where it was let go against the layout's middle: layout 1000,
            // toolbar 100 high at top 0 dragged 500 gives 550, so BOTTOM. A centre exactly in the
            // middle goes to BOTTOM.
            Position dropped = dragged.getTop() + offset + dragged.getHeight() / 2f < getHeight() / 2f ? Position.TOP : Position.BOTTOM;
            // Only a change of edge moves the toolbar and tells the movement listener; a drop at
            // the same edge is silent.
            if (dropped != position) {
                position = dropped;
                ((LayoutParams) dragged.getLayoutParams()).gravity = position == Position.TOP ? Gravity.TOP : Gravity.BOTTOM;
                dragged.requestLayout();
                if (movementListener != null) {
                    movementListener.onDockContextualToolbar(dragged, position);
                }
            }
        }
        // Every event of a toolbar drag is consumed, including ones other than move, up and
        // cancel.
        return true;
    }

    /** Told when a contextual toolbar is made ready (before it is added), shown and removed. */
    public interface OnContextualToolbarLifecycleListener {
        void onPrepareContextualToolbar(@NonNull AnnotationCreationToolbar toolbar);

        void onShowContextualToolbar(@NonNull AnnotationCreationToolbar toolbar);

        void onRemoveContextualToolbar(@NonNull AnnotationCreationToolbar toolbar);
    }

    /** Told when a contextual toolbar is dragged to the other edge of the layout and docks there. */
    public interface OnContextualToolbarMovementListener {
        void onDockContextualToolbar(@NonNull AnnotationCreationToolbar toolbar, @NonNull Position position);
    }
}
