/*
 * Stand-in for the Android support library's GridLayoutManager (android.support.v7.widget): places
 * a RecyclerView's items in rows of spanCount equal columns, top to bottom.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private int spanCount;
    /** Heights of the rows laid out so far; rows not yet seen are taken to be as high as the last one seen. */
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int lastRowHeight;

    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        // Below 1 becomes 1 here; the support library throws IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
        rowHeights.clear();
    }

    private int rowHeight(int row) {
        return rowHeights.get(row, lastRowHeight);
    }

    @Override
    int offsetOf(RecyclerView recyclerView, int position) {
        int top = 0;
        for (int row = 0; row < position / spanCount; row++) {
            top += rowHeight(row);
        }
        return top;
    }

    @Override
    void layoutChildren(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        int count = adapter.getItemCount();
        int rows = (count + spanCount - 1) / spanCount;
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int height = recyclerView.getHeight();
        int columnWidth = width / spanCount;
        // The content ends with the last row: scrolling stops there.
        int total = offsetOf(recyclerView, rows * spanCount) + recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
        recyclerView.scrollOffset = Math.max(0, Math.min(recyclerView.scrollOffset, total - height));

        int top = recyclerView.getPaddingTop() - recyclerView.scrollOffset;
        int row = 0;
        while (row < rows && rowHeight(row) > 0 && top + rowHeight(row) <= 0) {
            top += rowHeight(row);
            row++;
        }
        int first = row * spanCount;
        int last = first - 1;
        // Holders above the screen are free for the items that come into view.
        recyclerView.recycleOutside(first, Integer.MAX_VALUE);
        while (row < rows && top < height) {
            int rowHeight = 0;
            for (int position = row * spanCount; position < Math.min(count, (row + 1) * spanCount); position++) {
                View view = recyclerView.holderFor(position).itemView;
                view.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int left = recyclerView.getPaddingLeft() + (position % spanCount) * columnWidth;
                view.layout(left, top, left + columnWidth, top + view.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
                last = position;
            }
            rowHeights.put(row, rowHeight);
            lastRowHeight = rowHeight;
            top += rowHeight;
            row++;
        }
        recyclerView.recycleOutside(first, last);
        recyclerView.invalidate();
    }
}
