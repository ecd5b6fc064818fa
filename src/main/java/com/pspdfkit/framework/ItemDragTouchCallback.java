/*
 * Connects ItemTouchHelper to an ItemDragListener so that a long press drags an item in any
 * direction and swiping is off. Moves are accepted and reported only between holders of the same
 * view type. A non-idle selection change reports the start of a drag, and clearView reports its
 * end.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Implements a touch callback to support editable lists.
 */
public final class ItemDragTouchCallback extends ItemTouchHelper.Callback {

    @NonNull private final ItemDragListener listener;

    public ItemDragTouchCallback(@NonNull ItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items can be dragged in all directions, swiping is disabled.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false rejects the move, so the listener is not told and the items stay in
        // place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.onItemMoved(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Not relevant for drags.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper also calls this with the idle state when the interaction ends, so only
        // non-idle states count as a drag start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onDragStarted(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the item view before the listener learns that the drag finished.
        super.clearView(recyclerView, viewHolder);
        listener.onDragFinished(viewHolder);
    }
}
