/*
 * Holds one page thumbnail in the grid and turns taps on it into page events. In selection mode a
 * tap toggles this holder in the PageSelectionManager and reports the change. Otherwise a tap
 * reports a page click with the adapter position. Long clicks are reported only outside selection
 * mode, and dirty-bind reports go to the manager.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PSPDFViewHolderBindDirtyReporter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import rx.Subscription;

public final class ThumbnailViewHolder extends PSPDFViewHolderBindDirtyReporter
        implements View.OnClickListener, View.OnLongClickListener {
    @NonNull public final PageSelectionManager adapter;
    @Nullable public final ThumbnailGridRecyclerView.PageSelectionListener listener;
    public Subscription subscription;
    public Bitmap thumbnail;
    /**
     * Decides whether a tap toggles selection or reports a page click, and silences long clicks.
     * This class never changes it.
     */
    boolean selectionMode = false;

    public ThumbnailViewHolder(@NonNull View itemView,
                               @Nullable ThumbnailGridRecyclerView.PageSelectionListener listener,
                               @NonNull PageSelectionManager adapter) {
        super(itemView);

        this.listener = listener;
        this.adapter = adapter;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected final void onViewHolderBindDirty() {
        // Hands the dirty-bind report to the manager, together with this holder.
        adapter.onViewHolderBindDirty(this);
    }

    @Override
    public final void onClick(View v) {
        // A tap while an adapter update waits for its layout has no position; it is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
        if (selectionMode) {
            adapter.toggleSelection(this);
            if(listener != null){
                listener.onPageSelectionStateChanged();
            }
        } else {
            if (listener != null) {
                listener.onPageClick(getAdapterPosition());
            }
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // The long press is always consumed, even when it has no position or is ignored in
        // selection mode, so no plain click follows it.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
        if (!selectionMode) {
            if (listener != null) {
                listener.onPageLongClick(getAdapterPosition());
            }
        }
        return true;
    }
}
