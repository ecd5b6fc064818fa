/*
 * Stand-in for the Android support library's RecyclerView (android.support.v7.widget), which can't
 * be had here: a ViewGroup and its scroll listener type. Only what the tree calls so far; like a
 * RecyclerView without a layout manager, it places no children.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Told of scrolling: dx and dy are the distances scrolled since the last call. */
    public abstract static class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
