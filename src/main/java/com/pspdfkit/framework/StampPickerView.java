/*
 * Shows the selectable stamps as a two-column grid of icons and reports a tapped item to an
 * optional OnStampClickListener. The view keeps its own item list, which the inner adapter reads
 * for counts and binding, and setItems replaces that list's contents and refreshes the adapter.
 * Each icon is drawn by building a page-0 annotation from the item and rendering it through a
 * StampDrawable sized from that annotation's bounds.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class StampPickerView extends LinearLayout {
    @Nullable
    private final OnStampClickListener listener;

    @NonNull
    private RecyclerView recyclerView;
    @NonNull
    private StampAdapter adapter;

    /**
     * Owned list that setItems refills in place. The adapter reads it directly, so any change must
     * be followed by a notify call.
     */
    @NonNull
    private List<StampItem> items = new ArrayList<>();

    @ColorInt
    private int backgroundColor;

    public final class StampAdapter extends RecyclerView.Adapter {
        public final class StampViewHolder extends RecyclerView.ViewHolder {
            @NonNull
            final ImageView iconView;
            /**
             * Set on each bind, so a recycled holder reports the item it shows now. It stays null
             * until the first bind, and clicks are ignored until then.
             */
            @Nullable
            StampItem item;

            public StampViewHolder(@NonNull View itemView) {
                super(itemView);

                this.iconView = (ImageView) itemView.findViewById(R.id.pspdf__icon);

                this.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (item != null && listener != null) {
                            listener.onStampClick(item);
                        }
                    }
                });
            }
        }

        @NonNull
        private final Context context;

        public StampAdapter(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            @SuppressLint("ResourceType")
            final View v = LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, parent, false);
            return new StampViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StampViewHolder h = (StampViewHolder) holder;
            h.item = items.get(position);
            final StampAnnotation annotation = h.item.toAnnotation(0);
            StampDrawable drawable = new StampDrawable(getContext(), annotation);
            final RectF bb = annotation.getBoundingBox();
            // The item's rect has top above bottom, so sort() makes the width and height positive
            // before sizing. Example: a 210 by 70 item gets an intrinsic size of dpToPxFloat(210)
            // by dpToPxFloat(70), each truncated to int.
            bb.sort();
            drawable.setIntrinsicSize((int) ViewUtils.dpToPxFloat(getContext(), bb.width()), (int) ViewUtils.dpToPxFloat(getContext(), bb.height()));
            h.iconView.setImageDrawable(drawable);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }
    }

    @SuppressWarnings("deprecation")
    public StampPickerView(@NonNull Context context, @Nullable OnStampClickListener listener) {
        super(context);

        this.listener = listener;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);

        // Set the content background.
        backgroundColor = Color.WHITE;
        this.setBackgroundColor(backgroundColor);

        recyclerView = new RecyclerView(getContext());
        // Adds 8 dp of padding on each side, and the grid below spans two columns.
        recyclerView.setPadding(ViewUtils.dpToPx(getContext(), 8), 0, ViewUtils.dpToPx(getContext(), 8), 0);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new StampAdapter(getContext());
        recyclerView.setAdapter(adapter);
        this.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Set the list of selectable stamps. */
    public final void setItems(@NonNull List<StampItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /** Get the list of selectable stamps. */
    public final List<StampItem> getItems() {
        return items;
    }

    public interface OnStampClickListener {
        void onStampClick(@NonNull StampItem item);
    }
}
