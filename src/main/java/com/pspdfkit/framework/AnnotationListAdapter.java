/*
 * Feeds an Android list with annotations grouped under page header rows. The constructor flattens
 * the given annotations through rebuildItems into ListItem entries, adding a page entry each time
 * the page index changes. getView binds each entry to a recycled row through a ViewHolder. An
 * annotation entry shows a tinted icon, its title and an info line of creator, date and time,
 * while a page entry shows only a numbered page title.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationListAdapter extends BaseAdapter {

    @NonNull
    private final Context context;
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private List<ListItem> items;

    /**
     * Read on every getView call, so a changed value applies to rows bound after the change.
     */
    public int titleColor;
    public int infoColor;

    /**
     * Non-static so the annotation constructor can use the adapter's context to build the display
     * title; getView tells the two kinds apart by whether annotation is null.
     */
    public final class ListItem {
        @IntRange(from = 0)
        public final int pageIndex;
        @Nullable
        public final Annotation annotation; // Null if this is a page item.
        @Nullable
        public final String title; // Null if this is a page item.

        public ListItem(@NonNull Annotation annotation) {
            this.pageIndex = annotation.getPageIndex();
            this.annotation = annotation;
            this.title = AnnotationHelper.getAnnotationDisplayName(context, annotation);
        }

        public ListItem(int pageIndex) {
            this.pageIndex = pageIndex;
            this.annotation = null;
            this.title = null;
        }
    }

    /**
     * Delegates to getItemAt, so an out-of-range position, including a negative one, yields null
     * instead of throwing.
     */
    @Override
    @Nullable
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AnnotationListAdapter(@NonNull Context context, @NonNull List<Annotation> annotations) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Twice the annotation count covers the worst case of every annotation on its own page,
        // e.g. 3 annotations on 3 pages give 6 items.
        this.items = new ArrayList<>(annotations.size() * 2);
        rebuildItems(annotations);
    }

    private void rebuildItems(@NonNull List<Annotation> annotations) {
        // -1 is never a page index, so the first annotation always gets a page entry.
        int lastPageIndex = -1;
        items.clear();
        for (Annotation annotation : annotations) {
            // Check if we also need to add a page item.
            if (annotation.getPageIndex() != lastPageIndex) {
                // Page entries are added only when the page changes, so input should be grouped by
                // page: pages [2, 2, 5] give [page 2, a, a, page 5, a], while [0, 1, 0] would list
                // page 0 twice.
                lastPageIndex = annotation.getPageIndex();
                items.add(new ListItem(lastPageIndex));
            }
            // Add the annotation.
            items.add(new ListItem(annotation));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    public ListItem getItemAt(int position) {
        if (0 <= position && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item across a rebuild.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent the root's layout attributes are not applied; the lint warning
            // for this is suppressed above.
            convertView = this.inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
            viewHolder = new ViewHolder(convertView);
            // Keeping the holder in the tag lets recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ListItem item = this.items.get(position);

        if (item.annotation != null) {
            final Annotation annotation = item.annotation;
            String creator = annotation.getCreator();
            Date createdDate = annotation.getCreatedDate();
            String date = null;
            String time = null;
            // A recycled row may come from a page entry with a hidden icon, so each branch sets
            // visibility explicitly.
            viewHolder.icon.setVisibility(View.VISIBLE);
            Integer iconRes = AnnotationHelper.getAnnotationIconRes(annotation);
            if (iconRes != null) {
                Drawable icon = AppCompatDrawableManager.get().getDrawable(context, iconRes);
                viewHolder.icon.setImageDrawable(icon);
                viewHolder.icon.setColorFilter(annotation.getColor());
            }
            viewHolder.titleView.setText(item.title);
            if (createdDate != null) {
                // Date and time follow the locale and 12/24-hour setting taken from the context.
                java.text.DateFormat df = DateFormat.getMediumDateFormat(context);
                date = df.format(createdDate);
                df = DateFormat.getTimeFormat(context);
                time = df.format(createdDate);
            }
            // A missing created date leaves date and time null, so the info line is hidden only
            // when the creator is empty too.
            if (TextUtils.isEmpty(creator) && TextUtils.isEmpty(date) && TextUtils.isEmpty(time)) {
                viewHolder.infoView.setVisibility(View.GONE);
            } else {
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.infoView.setText(ColorHelper.join(", ", creator, date, time));
                viewHolder.infoView.setTextColor(infoColor);
            }
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.infoView.setVisibility(View.GONE);
            // Page numbers shown are one-based: pageIndex 0 is formatted as 1.
            viewHolder.titleView.setText(context.getString(R.string.pspdf__annotation_list_page, item.pageIndex + 1));
        }

        // Set in both branches so a recycled row always picks up the current titleColor.
        viewHolder.titleView.setTextColor(this.titleColor);

        return convertView;
    }

    static final class ViewHolder {
        @NonNull
        ImageView icon;
        @NonNull TextView titleView;
        @NonNull TextView infoView;

        /**
         * The three child lookups run once per inflated row, not once per bind.
         */
        public ViewHolder(@NonNull View view) {
            this.icon = (ImageView) view.findViewById(R.id.pspdf__annotation_list_item_icon);
            this.titleView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_title);
            this.infoView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_info);
        }
    }
}
