/*
 * Paints the band left empty while the rows around a swiped item slide together, filling it with
 * the assigned paint. It draws only while the TouchAdapter's last reported action state is a swipe
 * and the RecyclerView's item animator is running. That state is set by TouchAdapter.onChildDraw.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Fills the gap between the items that are moved up and the items that are moved down
 * while the item animator runs after a swipe.
 */
public final class SwipeGapDecoration extends RecyclerView.ItemDecoration {

    @NonNull private final TouchAdapter swipeCallback;
    /**
     * No drawing happens until a paint is assigned.
     */
    @Nullable public Paint paint;

    public SwipeGapDecoration(@NonNull final TouchAdapter swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint != null && swipeCallback.actionState == ItemTouchHelper.ACTION_STATE_SWIPE && parent.getItemAnimator().isRunning()) {
            int left = 0;
            int right = parent.getWidth();
            int top = 0;
            int bottom = 0;
            int count = parent.getLayoutManager().getChildCount();

            View topViewHolder = null;
            View bottomViewHolder = null;

            // Rows shifted up have negative translationY and rows shifted down positive. The last
            // upward row and the first downward row in child order bracket the gap.
            for (int i = 0; i < count; i++) {
                final View child = parent.getLayoutManager().getChildAt(i);
                if (child.getTranslationY() < 0) {
                    topViewHolder = child;
                } else if (child.getTranslationY() > 0) {
                    if (bottomViewHolder == null) {
                        bottomViewHolder = child;
                    }
                }
            }

            // With both sides moving, the gap runs from the upper row's translated bottom to the
            // lower row's translated top. With one side moving, it runs between that row's
            // laid-out edge and its translated edge. Example: bottom 300 with translationY -100
            // gives a gap from 200 to 300.
            if (topViewHolder != null && bottomViewHolder != null) {
                top = topViewHolder.getBottom() + (int) topViewHolder.getTranslationY();
                bottom = bottomViewHolder.getTop() + (int) bottomViewHolder.getTranslationY();
            } else if (topViewHolder != null) {
                top = topViewHolder.getBottom() + (int) topViewHolder.getTranslationY();
                bottom = topViewHolder.getBottom();
            } else if (bottomViewHolder != null) {
                top = bottomViewHolder.getTop();
                bottom = bottomViewHolder.getTop() + (int) bottomViewHolder.getTranslationY();
            }

            // When no child is translated, top and bottom stay 0 and the rectangle is empty.
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
