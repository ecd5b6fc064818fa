package com.pspdfkit.framework;

import android.support.v7.widget.RecyclerView;

/**
 * When the user drags an item in an editable list, notify this listener of the changed positions.
 */
public interface ItemDragListener {
    /**
     * Called when the user starts dragging an item.
     * @param last the {@link RecyclerView.ViewHolder} being dragged.
     */
    public void onDragStarted(RecyclerView.ViewHolder last);

    /**
     * Called when an item is moved onto another one while being dragged.
     *
     * @param oldPosition the {@link RecyclerView.ViewHolder} that is dragged around.
     * @param newPosition the {@link RecyclerView.ViewHolder} it is moved onto.
     */
    public void onItemMoved(RecyclerView.ViewHolder oldPosition, RecyclerView.ViewHolder newPosition);

    /**
     * Called when the user stops dragging an item.
     * @param last the {@link RecyclerView.ViewHolder} that was dragged.
     */
    public void onDragFinished(RecyclerView.ViewHolder last);
}
