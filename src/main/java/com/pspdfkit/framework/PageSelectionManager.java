package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Tracks the selected pages of the thumbnail grid and keeps the known view holders in sync with the selection state.
 * Selections are tracked by adapter position, not by item.
 */
public final class PageSelectionManager {

    /** While set, the activated state of the view holders is not updated. */
    public boolean selectionLocked;

    /**
     * Notified after every change to the selected set, both on clear and on toggle; may be null,
     * in which case changes go unreported.
     */
    @Nullable private final ThumbnailGridRecyclerView.PageSelectionListener listener;
    private boolean selectionEnabled;

    /** A map of all view holders that we know that need to be updated once the selection state changes. */
    @NonNull final ViewHolderCache viewHolderCache = new ViewHolderCache();

    /** Holds the currently selected page positions. */
    @NonNull public final HashSet<Integer> selectedPositions = new HashSet<>();

    /**
     * Starts as RecyclerView.NO_POSITION; nothing in this class reads or updates it.
     */
    int lastPosition = RecyclerView.NO_POSITION;

    /**
     * A map of view holders by adapter position that we know need to be updated if the selection state changes.
     */
    final class ViewHolderCache {

        /**
         * Weak references let the recycler drop view holders without this cache keeping them
         * alive; stale entries are pruned lazily by getHolder.
         */
        final SparseArray<WeakReference<ThumbnailViewHolder>> holders = new SparseArray<>();

        /**
         * Returns the view holder for the given adapter position.
         * <p>
         * This will return null if no view holder is known for a position, or if the known one has moved to another position.
         */
        @Nullable final ThumbnailViewHolder getHolder(int forPosition) {
            final WeakReference<ThumbnailViewHolder> viewHolder = holders.get(forPosition);
            if (viewHolder == null) {
                return null;
            }

            final ThumbnailViewHolder holder = viewHolder.get();
            // Make sure the view holder is still the right one.
            if (holder != null && holder.getAdapterPosition() == forPosition) {
                return holder;
            }

            // The entry is dropped when the holder was collected or rebound to another position,
            // so later lookups for this position skip it.
            holders.remove(forPosition);
            return null;
        }
    }

    public PageSelectionManager(@Nullable ThumbnailGridRecyclerView.PageSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling also empties the selection and notifies the listener; enabling only refreshes the
     * known holders and keeps any earlier selection.
     */
    public final void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
        if (!enabled) {
            clearSelection();
        } else {
            updateAllHolders();
        }
    }

    public final void clearSelection() {
        selectedPositions.clear();
        updateAllHolders();

        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
    }

    /**
     * Adds or removes a new item to the selection using then ViewHolder.
     * If the item is already in the selection, it will be removed. If it is not, it will be added.
     *
     * @param holder the VH that should get selected.
     */
    public final void toggleSelection(@NonNull ThumbnailViewHolder holder) {
        if (!selectionEnabled) {
            return;
        }

        // Keyed by adapter position, so a holder without a position (NO_POSITION, -1) would be
        // stored as -1 here; updateHolder never marks such a holder activated.
        if (!selectedPositions.contains(holder.getAdapterPosition())) {
            selectedPositions.add(holder.getAdapterPosition());

        } else {
            selectedPositions.remove(holder.getAdapterPosition());
        }

        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }

        // Only the toggled holder is refreshed, because no other holder's selection changed.
        updateHolder(holder);
    }

    /**
     * Adds or removes a new item to the selection using then ViewHolder.
     * If the item is already in the selection, it will be removed. If it is not, it will be added.
     *
     * @param position the ViewHoldersposition.
     */
    public final void toggleSelectionAt(int position) {
        // Toggling by position only works for holders the cache still knows at that exact
        // position; otherwise a warning is logged and nothing changes.
        final ThumbnailViewHolder holder = viewHolderCache.getHolder(position);
        if (holder == null) {
            PDFLog.logWarning(
                1,
                "PSPDFKit.ThumbnailGridPageSelectionManager",
                "Could not toggle selection for view holder at position " + position + " since"
                    + "no view holder for that position was known."
            );
            return;
        }
        toggleSelection(holder);
    }

    private void updateAllHolders() {
        final ViewHolderCache cache = viewHolderCache;
        final int count = cache.holders.size();
        // Holders are gathered first and updated afterwards, because getHolder may remove stale
        // entries and would shift the SparseArray indices during the loop.
        final List<ThumbnailViewHolder> holders = new ArrayList<>(count);
        for (int i = count - 1; i >= 0; --i) {
            final int key = cache.holders.keyAt(i);
            final ThumbnailViewHolder holder = cache.getHolder(key);
            if (holder != null) {
                holders.add(holder);
            }
        }

        for (ThumbnailViewHolder holder : holders) {
            updateHolder(holder);
        }
    }

    /**
     * Told when a view holder was bound to its position: it is known from now on (for selection
     * changes) and shows the selection state.
     */
    final void onViewHolderBindDirty(@NonNull ThumbnailViewHolder holder) {
        viewHolderCache.holders.put(holder.getAdapterPosition(), new WeakReference<>(holder));
        updateHolder(holder);
    }

    /**
     * Updates the check view and the activated state of a ViewHolder to match this selection state.
     * @param holder The ViewHolder to update.
     */
    final void updateHolder(@NonNull ThumbnailViewHolder holder) {
        boolean newEditModeState = this.selectionEnabled;
        // The check view and overlay are only animated when the holder's selection mode actually
        // flips, so repeated updates don't restart the animation.
        boolean selectionChanged = holder.selectionMode != newEditModeState;

        // Update whether the user is selecting pages or not.
        holder.selectionMode = newEditModeState;

        // Update the checkbox.
        if (selectionChanged) {
            HighlightableThumbnailView thumbView = (HighlightableThumbnailView)holder.itemView;

            // Keep the check view visible, its appearance is animated below.
            thumbView.checkView.setVisibility(View.VISIBLE);
            // The overlay should be visible if selection mode is not active.
            HighlightableThumbnailView.setAnimatedVisibility(thumbView.overlay, !newEditModeState);

            // Animate the checkbox visibility.
            if (newEditModeState) {
                thumbView.checkView.animate()
                    .alpha(1.0f)
                    .setDuration(150L)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setInterpolator(new OvershootInterpolator(10.0f))
                    .start();
            } else {
                HighlightableThumbnailView.setAnimatedVisibility(thumbView.checkView, false);
            }
        }

        // Update the selection for this holder.
        if (holder.getAdapterPosition() >= 0 && !selectionLocked) {
            boolean isSelected = selectedPositions.contains(holder.getAdapterPosition());
            // setActivated is only called on a change, which avoids needless state refreshes of
            // the view.
            if (((HighlightableThumbnailView)holder.itemView).isActivated() != isSelected) {
                ((HighlightableThumbnailView)holder.itemView).setActivated(isSelected);
            }
        }
    }
}
