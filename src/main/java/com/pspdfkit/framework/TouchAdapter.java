/*
 * Sets up ItemTouchHelper behaviour for a RecyclerView list. When dragEnabled is set, rows can be
 * long-press dragged up and down and swiped left, and moves and swipes are reported to a
 * TouchListener by adapter position. While a bookmark row is swiped left, it paints an optional
 * background and delete icon over the row's bounds. The latest action state is kept in actionState
 * for SwipeGapDecoration to read.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class TouchAdapter extends ItemTouchHelper.Callback {

    /**
     * Listens to events from TouchAdapter.
     */
    public interface TouchListener {
        void removeItem(int position);

        void moveItem(int fromPosition, int toPosition);
    }

    @NonNull private final TouchListener listener;
    /**
     * One flag gates the movement flags, long-press drag and swipe together; false by default.
     */
    public boolean dragEnabled = false;
    @Nullable public Drawable deleteIcon;
    @Nullable public Paint background;

    /**
     * Package-visible so SwipeGapDecoration can read it; updated on every onChildDraw.
     */
    int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

    public TouchAdapter(@NonNull final TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        if (dragEnabled) {
            // Items are dragged up and down and swiped to the left.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
        } else {
            // Zero flags turn off drag and swipe for every row.
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView,
                          final RecyclerView.ViewHolder viewHolder,
                          final RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was accepted; the listener receives the
        // old and new adapter positions.
        listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        this.actionState = actionState;
        // Only a left swipe (negative dX) on a bookmark row gets the background and icon, drawn at
        // the row's laid-out bounds before super applies the translation.
        if (dX < 0 && viewHolder instanceof BookmarkAdapter.BookmarkViewHolder) {
            BookmarkAdapter.BookmarkViewHolder bookmarkViewHolder = (BookmarkAdapter.BookmarkViewHolder) viewHolder;

            if (background != null) {
                c.drawRect(bookmarkViewHolder.itemView.getLeft(), bookmarkViewHolder.itemView.getTop(), bookmarkViewHolder.itemView.getRight(), bookmarkViewHolder.itemView.getBottom(), background);
            }

            if (deleteIcon != null) {
                // Centres the icon vertically and right-aligns it 8 dp from the row's right edge
                // at its intrinsic size. Example: right edge 1080, icon width 48 and separation 24
                // px give the horizontal bounds 1008 to 1056.
                final int iconTop = bookmarkViewHolder.itemView.getTop() + bookmarkViewHolder.itemView.getHeight() / 2;

                // Draw the delete icon.
                final int separation = ViewUtils.dpToPx(recyclerView.getContext(), 8);
                deleteIcon.setBounds(bookmarkViewHolder.itemView.getRight() - deleteIcon.getIntrinsicWidth() - separation, iconTop - deleteIcon.getIntrinsicHeight() / 2, bookmarkViewHolder.itemView.getRight() - separation, iconTop + deleteIcon.getIntrinsicHeight() / 2);
                deleteIcon.draw(c);
            }
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // Only left swipes are enabled, so the direction isn't checked; the row is removed by its
        // adapter position.
        listener.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return dragEnabled;
    }
}
