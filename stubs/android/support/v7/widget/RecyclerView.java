/*
 * Stand-in for the Android support library's RecyclerView (android.support.v7.widget), which can't
 * be had here: a ViewGroup that shows an adapter's items through view holders, placed by its layout
 * manager (LinearLayoutManager, GridLayoutManager: a vertical list or grid). Only the items on
 * screen are bound; holders that leave the screen are kept and bound again for other items. A drag
 * scrolls it, unless a touch listener (ItemTouchHelper) takes the touch; decorations draw behind the
 * items. Items are not animated. Only what the tree calls; without a layout manager it places no
 * children.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    /** Holders on screen, and holders kept for reuse. */
    final List<ViewHolder> attached = new ArrayList<>();
    final List<ViewHolder> recycled = new ArrayList<>();
    /** How far the content is scrolled, in pixels from its top. */
    int scrollOffset;
    /** The item to scroll to once the rows before it were measured. */
    private int pendingScrollPosition = NO_POSITION;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final ItemAnimator itemAnimator = new ItemAnimator();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        removeAllViews();
        attached.clear();
        recycled.clear();
        scrollOffset = 0;
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null manager throws here; the library accepts null and drops the old one.
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, new State());
        }
    }

    /** The item view at the point, or null. */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() + child.getTranslationX() && x < child.getRight() + child.getTranslationX()
                    && y >= child.getTop() + child.getTranslationY() && y < child.getBottom() + child.getTranslationY()) {
                return child;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : attached) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /** Scrolls so that the item is at the top (as far as the content reaches). */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        layoutChildren();
    }

    @Override
    public void scrollBy(int x, int y) {
        // Here x is ignored and the offset is not kept within the content, unlike the library,
        // which stops at the ends.
        scrollOffset += y;
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A wrap_content size takes all the room offered, unlike the library, which measures the
        // items for it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    void layoutChildren() {
        if (adapter == null || layoutManager == null || getWidth() == 0) {
            return;
        }
        layoutManager.layoutChildren(this, adapter);
        if (pendingScrollPosition != NO_POSITION) {
            // The rows laid out now give the heights of those not seen yet.
            scrollOffset = layoutManager.offsetOf(this, pendingScrollPosition);
            pendingScrollPosition = NO_POSITION;
            layoutManager.layoutChildren(this, adapter);
        }
    }

    /** The holder showing the item, bound to it when it was not (a kept holder is used if there is one). */
    @SuppressWarnings("unchecked")
    ViewHolder holderFor(int position) {
        for (ViewHolder holder : attached) {
            if (holder.position == position && !holder.stale) {
                return holder;
            }
        }
        ViewHolder holder = null;
        for (ViewHolder candidate : attached) {
            if (candidate.position == position) {
                holder = candidate;
            }
        }
        if (holder == null) {
            // The view type is always 0 here; the library passes the adapter's
            // getItemViewType(position).
            holder = recycled.isEmpty() ? adapter.onCreateViewHolder(this, 0) : recycled.remove(recycled.size() - 1);
            attached.add(holder);
            addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams() != null
                    ? holder.itemView.getLayoutParams() : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
        }
        holder.position = position;
        holder.stale = false;
        adapter.onBindViewHolder(holder, position);
        holder.onBound();
        return holder;
    }

    /** Holders off screen (positions outside first..last) are taken off and kept for reuse. */
    void recycleOutside(int first, int last) {
        for (int i = attached.size() - 1; i >= 0; i--) {
            ViewHolder holder = attached.get(i);
            if (holder.position < first || holder.position > last) {
                attached.remove(i);
                removeViewInLayout(holder.itemView);
                holder.position = NO_POSITION;
                recycled.add(holder);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeTouchListener = listener;
                return true;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - event.getY()));
            lastY = event.getY();
        }
        return true;
    }

    /** Supplies the items: creates a holder for them and binds it to an item. */
    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_POSITION;
        }

        /**
         * Ignored here; the library keeps the flag and throws once observers are registered.
         */
        public void setHasStableIds(boolean hasStableIds) {
        }

        /** The item moved: the holders between keep showing their items at their new positions. */
        public final void notifyItemMoved(int from, int to) {
            if (recyclerView != null) {
                for (ViewHolder holder : recyclerView.attached) {
                    if (holder.position == from) {
                        holder.position = to;
                    } else if (from < to && holder.position > from && holder.position <= to) {
                        holder.position--;
                    } else if (to < from && holder.position >= to && holder.position < from) {
                        holder.position++;
                    }
                }
                recyclerView.requestLayout();
            }
        }

        public final void notifyItemRemoved(int position) {
            // Handled as a change of every item, with no removal dispatched, unlike the library.
            notifyDataSetChanged();
        }

        /** Every item may have changed: the items on screen are bound again. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                for (ViewHolder holder : recyclerView.attached) {
                    holder.stale = true;
                }
                recyclerView.requestLayout();
            }
        }
    }

    /** The view of one item, and the item it shows. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        boolean stale;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position of the item shown, or NO_POSITION while it shows none. */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            // Always 0, unlike the library, which gives the type the holder was created for.
            return 0;
        }

        /** Told after the holder was bound to its item. */
        void onBound() {
        }
    }

    /** Places the items. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        abstract void layoutChildren(RecyclerView recyclerView, Adapter adapter);

        abstract int offsetOf(RecyclerView recyclerView, int position);
    }

    /** Sees the touches first and may take them from the items and the scrolling. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);
    }

    /** Draws behind the items. */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }

    /** The state of the list handed to decorations. */
    public static class State {
    }

    /** Animates item changes; this stand-in animates none, so it never runs. */
    public static class ItemAnimator {
        public boolean isRunning() {
            return false;
        }
    }

    /** Told of scrolling: dx and dy are the distances scrolled since the last call. */
    public abstract static class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
