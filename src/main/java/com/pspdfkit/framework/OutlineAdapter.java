/*
 * Flattens a tree of outline elements into a list for a ListView. Each row is indented by its
 * depth and shows a page number or page label when the element's action is a go-to. The
 * constructor walks the tree once, depth first, and the item list is fixed after that. getView
 * reuses recycled rows through a view holder kept in the view's tag. The default color and the
 * page-label switch are public fields that are read at bind time.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseAdapter} adapter implementation for {@link OutlineElement} lists.
 */
public final class OutlineAdapter extends BaseAdapter {

    /**
     * Pairs an element with its index among its siblings and its depth, where root elements have
     * depth 0.
     */
    static final class OutlineItem implements Comparable {
        public final OutlineElement element;
        public final int index;
        public final int depth;

        OutlineItem(OutlineElement element, int index, int depth) {
            this.element = element;
            this.index = index;
            this.depth = depth;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            OutlineItem that = (OutlineItem) o;
            // Equality ignores the element, so items at the same depth and sibling index under
            // different parents compare equal.
            return depth == that.depth && index == that.index;
        }

        @Override
        public int compareTo(@NonNull Object another) {
            OutlineItem that = (OutlineItem) another;

            // Orders by depth first and then by sibling index; for example, depth 0 index 3 sorts
            // before depth 1 index 0.
            return depth == that.depth ? index - that.index : depth - that.depth;
        }
    }

    static final class OutlineViewHolder {
        @NonNull public final TextView titleView;
        @NonNull public final TextView pageNumberView;

        public OutlineViewHolder(@NonNull View view) {
            titleView = (TextView) view.findViewById(R.id.pspdf__outline_text);
            pageNumberView = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
        }
    }

    private final int indent;

    @NonNull private final ArrayList<OutlineItem> items;
    @NonNull private final LayoutInflater inflater;

    public int defaultColor;
    public boolean showPageLabels;

    /**
     * Creates a new adapter for holding the items from the given root outline items list.
     */
    public OutlineAdapter(@NonNull Context context, @NonNull List<OutlineElement> outlineElements) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each level indents by 16dp, so a depth-2 title gets 32dp of left padding.
        indent = ViewUtils.dpToPx(context, 16);

        items = new ArrayList<>();
        int rootChildCount = outlineElements.size();
        for (int i = 0; i < rootChildCount; i++) {
            // Root elements take their position in the given list as their index.
            addItems(items, outlineElements.get(i), i, 0);
        }
    }

    private static void addItems(@NonNull List<OutlineItem> items, @NonNull OutlineElement item, int index, int depth) {
        // An element with a null or empty title is dropped, and its children are never visited.
        if (item.getTitle() != null && item.getTitle().length() != 0) {
            // The parent is added before its children, giving pre-order: roots A (with children A1
            // and A2) and B become A, A1, A2, B.
            items.add(new OutlineItem(item, index, depth));

            List<OutlineElement> children = item.getChildren();
            int childCount = children.size();
            for (int i = 0; i < childCount; i++) {
                addItems(items, children.get(i), i, depth + 1);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element itself, not the OutlineItem that wraps it.
        return getOutlineElement(position);
    }

    public OutlineElement getOutlineElement(int position) {
        return items.get(position).element;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Only newly inflated rows get a holder; recycled rows already carry one in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);

            OutlineViewHolder viewHolder = new OutlineViewHolder(view);
            view.setTag(viewHolder);
        }

        OutlineViewHolder viewHolder = (OutlineViewHolder) view.getTag();
        OutlineItem item = items.get(position);

        viewHolder.titleView.setText(item.element.getTitle());
        viewHolder.titleView.setPadding(indent * item.depth, 0, 0, 0);
        // Black counts as no color and is replaced by defaultColor, so an element colored black
        // explicitly also shows defaultColor.
        viewHolder.titleView.setTextColor(item.element.getColor() != Color.BLACK ? item.element.getColor() : defaultColor);
        // The element's style is passed as the typeface style, which keeps the current typeface
        // and applies flags such as bold or italic.
        viewHolder.titleView.setTypeface(null, item.element.getStyle());

        Action action = item.element.getAction();
        // Rows whose action is not a go-to hide the page view, so a recycled row never keeps an
        // old number.
        if (action != null && action.getType() == ActionType.GOTO) {
            viewHolder.pageNumberView.setVisibility(View.VISIBLE);
            viewHolder.pageNumberView.setText(getPageRepresentation(item.element));
            viewHolder.pageNumberView.setTextColor(item.element.getColor() != Color.BLACK ? item.element.getColor() : defaultColor);
        } else {
            viewHolder.pageNumberView.setVisibility(View.GONE);
        }

        return view;
    }

    @Nullable
    private String getPageRepresentation(OutlineElement element) {
        Action action = element.getAction();
        if (action == null || action.getType() != ActionType.GOTO) {
            return null;
        }
        // A label is used only when the element has one and showPageLabels is set.
        if (element.getPageLabel() != null && showPageLabels) {
            return element.getPageLabel();
        }
        // Otherwise fall back to the 1-based page number.
        return String.valueOf(((GoToAction) action).getPageIndex() + 1);
    }

}
