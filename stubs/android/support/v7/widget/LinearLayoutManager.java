/*
 * Stand-in for the Android support library's LinearLayoutManager (android.support.v7.widget), which
 * can't be had here: places the RecyclerView stand-in's items one after the other, in a column or
 * in a row, each its own measured size.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    int offsetOf(RecyclerView recyclerView, int position) {
        int offset = 0;
        for (int i = 0; i < position && i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            offset += orientation == VERTICAL ? view.getHeight() : view.getWidth();
        }
        return offset;
    }

    @Override
    void layoutChildren(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        int x = recyclerView.getPaddingLeft();
        int y = recyclerView.getPaddingTop() - (orientation == VERTICAL ? recyclerView.scrollOffset : 0);
        int count = adapter.getItemCount();
        // Every item is bound and placed, not only those on screen as in the support class.
        for (int position = 0; position < count; position++) {
            View view = recyclerView.holderFor(position).itemView;
            // Unspecified specs ignore MATCH_PARENT, which the support class honours.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (orientation == VERTICAL) {
                y += view.getMeasuredHeight();
            } else {
                x += view.getMeasuredWidth();
            }
        }
        recyclerView.recycleOutside(0, count - 1);
        recyclerView.invalidate();
    }
}
