/*
 * Stand-in for the Android support library's ItemTouchHelper (android.support.v7.widget.helper):
 * lets the user swipe a RecyclerView's item aside or, after a long press, drag it up and down, as
 * its Callback allows. A swipe past half the item's width reports the item swiped; a drag over
 * another item reports the move. The item follows the finger (no settle animation).
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Handles touch for a RecyclerView as both its item decoration and its touch listener. The
 * long-press timer, the touch slop and the half-width swipe threshold alone decide what the finger
 * does. Unlike the library, it has no fling, no scrolling while dragging near an edge, and no
 * animation back into place.
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder touched;
    private RecyclerView.ViewHolder selected;
    private int actionState = ACTION_STATE_IDLE;
    private float downX;
    private float downY;
    private float dX;
    private float dY;
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (touched != null && selected == null && (callback.getMovementFlags(recyclerView, touched) >> 16 & 0xFF) != 0) {
                select(touched, ACTION_STATE_DRAG);
            }
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the library's method, this one throws on null and adds itself again on each call. The
     * library ignores a repeat call for the same RecyclerView, detaches from an earlier one, and
     * treats null as detaching.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    private void select(RecyclerView.ViewHolder holder, int state) {
        selected = holder;
        actionState = state;
        callback.onSelectedChanged(holder, state);
        recyclerView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                View child = recyclerView.findChildViewUnder(downX, downY);
                touched = child == null ? null : recyclerView.getChildViewHolder(child);
                if (touched != null && callback.isLongPressDragEnabled()) {
                    recyclerView.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - downX;
                float y = event.getY() - downY;
                if (selected == null && touched != null && callback.isItemViewSwipeEnabled() && Math.abs(x) > slop && Math.abs(x) > Math.abs(y)
                        && (callback.getMovementFlags(recyclerView, touched) >> 8 & (x < 0 ? LEFT : RIGHT)) != 0) {
                    recyclerView.removeCallbacks(startDrag);
                    select(touched, ACTION_STATE_SWIPE);
                } else if (selected == null && Math.hypot(x, y) > slop) {
                    recyclerView.removeCallbacks(startDrag);
                    touched = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recyclerView.removeCallbacks(startDrag);
                touched = null;
                break;
        }
        return selected != null;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (selected == null) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (actionState == ACTION_STATE_SWIPE) {
                dX = event.getX() - downX;
            } else {
                dY = event.getY() - downY;
                // The target: the other item under the dragged item's centre.
                float centerY = (selected.itemView.getTop() + selected.itemView.getBottom()) / 2f + dY;
                RecyclerView.ViewHolder target = null;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != selected.itemView && centerY >= child.getTop() && centerY < child.getBottom()) {
                        target = recyclerView.getChildViewHolder(child);
                    }
                }
                if (target != null) {
                    int targetTop = target.itemView.getTop();
                    if (callback.onMove(recyclerView, selected, target)) {
                        // The item now stands in the target's place; the finger's offset counts from there.
                        downY += targetTop - selected.itemView.getTop();
                        dY = event.getY() - downY;
                    }
                }
            }
            recyclerView.invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            RecyclerView.ViewHolder holder = selected;
            // Only distance counts here. The library also takes a fast fling as a swipe and lets
            // the callback change the half-width threshold through getSwipeThreshold; this stub
            // does neither.
            boolean swiped = actionState == ACTION_STATE_SWIPE && Math.abs(dX) > holder.itemView.getWidth() / 2f;
            selected = null;
            actionState = ACTION_STATE_IDLE;
            dX = 0;
            dY = 0;
            callback.onSelectedChanged(null, ACTION_STATE_IDLE);
            callback.clearView(recyclerView, holder);
            if (swiped) {
                callback.onSwiped(holder, event.getX() < downX ? LEFT : RIGHT);
            }
            recyclerView.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) {
            callback.onChildDraw(canvas, parent, selected, dX, dY, actionState, true);
        }
    }

    /** Decides which items may move and how, and is told of the moves. */
    public abstract static class Callback {
        /** Drag directions in the third byte, swipe directions in the second (and both in the first). */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) | swipeFlags << 8 | dragFlags << 16;
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        /** Puts the item view back in its place. */
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }

        /** Moves the item view by the finger's offset. */
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }
}
