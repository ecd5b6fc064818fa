/*
 * Stand-in for the Android support library's ViewPager (android.support.v4.view), which can't be
 * had here: a ViewGroup that places its pages side by side, each the pager's size. Only what the
 * tree calls so far.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
    }
}
