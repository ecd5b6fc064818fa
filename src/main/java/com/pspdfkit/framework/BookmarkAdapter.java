/*
 * Backs a RecyclerView of bookmarks: each row shows the bookmark's name and its 1-based page, with
 * a drag handle that is visible only in edit mode. TouchAdapter drives moveItem and removeItem
 * from drags and swipes. Moves reorder the list in place and only set a flag. The full new order
 * is reported to the listener later, when edit mode ends or just before a removal. Callers assign
 * the public list and colors directly. moveItem and removeItem change that list in place, so it
 * must support set and remove.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying bookmarks in recycler view.
 */
public final class BookmarkAdapter extends RecyclerView.Adapter implements TouchAdapter.TouchListener {

    /**
     * Listener for bookmark clicks, removals and reordering.
     */
    public interface BookmarkListener {
        /**
         * Called from a row tap with the tapped bookmark and its adapter position at the moment of
         * the tap.
         */
        void onBookmarkClicked(@NonNull Bookmark bookmark, int index);

        /**
         * Returning true makes the adapter drop the row; returning false leaves the list and the
         * view unchanged.
         */
        boolean shouldRemoveBookmark(@NonNull Bookmark bookmark);

        /**
         * Called for every bookmark in list order, with its current index, whenever pending moves
         * are flushed.
         */
        void onBookmarkPositionChanged(@NonNull Bookmark bookmark, int index);
    }

    /**
     * Read on every bind; assigning a new value does not notify, so it shows only on rows bound
     * afterwards.
     */
    @ColorInt public int backgroundColor;
    @ColorInt public int titleColor;
    @ColorInt public int subtitleColor;

    @NonNull public List<Bookmark> bookmarks;
    @NonNull private Context context;
    private boolean editMode = false;
    /**
     * Set by any drag move and read when edit mode ends or before a removal, so one drag gives one
     * report, not one per step.
     */
    private boolean movedPending = false;
    @Nullable private BookmarkListener listener;

    public BookmarkAdapter(@NonNull Context context, @Nullable BookmarkListener listener) {
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        // Ids come from each bookmark's UUID, so an id follows its bookmark across moves rather
        // than staying with a position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) viewHolder;
        Bookmark bookmark = bookmarks.get(position);

        String name = bookmark.getName();
        // An unnamed bookmark shows the page text as its only line, centred vertically; for
        // example, page index 4 is formatted with 5.
        if (name == null) {
            bookmarkViewHolder.subtextView.setVisibility(View.GONE);
            bookmarkViewHolder.titleView.setText(context.getResources().getString(R.string.pspdf__annotation_list_page,
                    bookmark.getPageIndex() + 1));
            bookmarkViewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            bookmarkViewHolder.subtextView.setVisibility(View.VISIBLE);
            bookmarkViewHolder.titleView.setText(bookmark.getName());
            bookmarkViewHolder.subtextView.setText(context.getResources().getString(R.string.pspdf__annotation_list_page,
                    bookmark.getPageIndex() + 1));
            // With two lines, the title sits at the bottom of its view and the page text at the
            // top, so the lines meet in the middle of the row.
            bookmarkViewHolder.titleView.setGravity(Gravity.BOTTOM);
            bookmarkViewHolder.subtextView.setGravity(Gravity.TOP);
        }

        bookmarkViewHolder.itemView.setBackgroundColor(backgroundColor);
        bookmarkViewHolder.titleView.setTextColor(titleColor);
        bookmarkViewHolder.subtextView.setTextColor(subtitleColor);

        // Rebound for every row by setEditMode's notifyDataSetChanged, which is how handles appear
        // and disappear.
        bookmarkViewHolder.dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        return bookmarks.get(position).getUuid().hashCode();
    }

    @Override
    public void moveItem(final int from, final int to) {
        // Adjacent swaps move the item one step at a time and shift the rows in between. For
        // example, moving from 1 to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. When from
        // equals to, no swap runs but the move is still notified.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(this.bookmarks, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(this.bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(from, to);

        movedPending = true;
    }

    @Override
    public void removeItem(final int position) {
        // Report pending reorders before removing.
        if (movedPending) {
            // Flushing first lets the listener see the reordered indices before the list shrinks.
            // The flag is not cleared here, so leaving edit mode reports the order again.
            dispatchPositions();
        }

        Bookmark bookmark = bookmarks.get(position);
        // With no listener the removal is refused and the list keeps the bookmark.
        boolean remove = listener != null ? listener.shouldRemoveBookmark(bookmark) : false;
        if (remove) {
            bookmarks.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setEditMode(boolean editMode) {
        // Setting the current mode again does nothing.
        if (editMode != this.editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
            if (editMode) {
                // Entering edit mode discards any earlier move flag, so only moves made during
                // this edit session are reported on exit.
                movedPending = false;
            } else if (movedPending) {
                dispatchPositions();
            }
        }
    }

    private void dispatchPositions() {
        if (listener != null) {
            // Every bookmark is reported, not only the ones that moved.
            for (int i = 0; i < bookmarks.size(); i++) {
                listener.onBookmarkPositionChanged(bookmarks.get(i), i);

            }
        }
    }

    /**
     * View holder for bookmark item view.
     */
    public final class BookmarkViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView subtextView;
        public final ImageView dragHandle;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.pspdf__bookmark_list_item_title);
            this.subtextView = (TextView) itemView.findViewById(R.id.pspdf__bookmark_list_item_subtext);
            this.dragHandle = (ImageView) itemView.findViewById(R.id.pspdf__bookmark_list_drag_handle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION while a layout is pending; such a tap
                        // is ignored.
                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        // The position is read at tap time rather than bind time, so a row moved
                        // after binding still resolves to the right bookmark.
                        listener.onBookmarkClicked(bookmarks.get(position), position);
                    }
                }
            });
        }
    }
}
