package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pspdfkit.R;

/**
 * Layout which acts as a "bottom sheet" sliding from the bottom edge of the screen.
 */
@SuppressLint("ViewConstructor")
public final class BottomSheetLayout<V extends View & HeightConstraints> extends ViewGroup {
    public static final int INVALID_TARGET_HEIGHT = Integer.MAX_VALUE;

    private static final int OVER_SCROLL_THRESHOLD = 50;
    private static final float SNAP_TO_BOTTOM_FACTOR = 0.5f;

    private static final int STATE_OPEN = 1;
    private static final int STATE_OPENING = 2;
    private static final int STATE_CLOSING = 3;
    private static final int STATE_CLOSED = 4;

    /**
     * Listens for state changes during the bottom sheet lifecycle.
     */
    public interface Callback {

        /**
         * Called when the sheet is shown.
         *
         * @param bottomSheetView The now-visible view.
         */
        void onShow(@NonNull BottomSheetLayout bottomSheetView);

        /**
         * Called when the sheet has been hidden.
         *
         * @param bottomSheetView The now-hidden view.
         */
        void onHide(@NonNull BottomSheetLayout bottomSheetView);
    }

    /**
     * Listens to animation events from the sliding animations.
     */
    final class AnimationBridge implements ViewSlideAnimator.AnimationCallbacks {
        @Override
        public void onReset() {
            // A reset puts the sheet into the closing state, which ShowAnimationListener relies on
            // before sliding the sheet in.
            BottomSheetLayout.this.setState(STATE_CLOSING);
        }

        @Override
        public void onAnimationEnd() {
            BottomSheetLayout.this.setState(STATE_OPEN);
        }

        @Override
        public void onValueChanged(int value) {
            // Animated heights pass through setHeight with collapse allowed, so they may run from
            // 0 up to the maximum plus OVER_SCROLL_THRESHOLD.
            BottomSheetLayout.this.setHeight(value, true);
        }

        @Override
        public void onShown() {
            BottomSheetLayout.this.show();
        }

        @Override
        public void onHidden() {
            // Once the slide-out ends, the sheet goes GONE and the callback's onHide runs.
            BottomSheetLayout.this.hideNow();
        }
    }

    /**
     * Detects flings to expand or collapse the bottom sheet.
     */
    final class FlingHandler extends GestureDispatcher.GestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ignore if we're hidden.
            if (state == STATE_CLOSED) {
                return false;
            }

            // Only flings of at least 1000 per second in either direction count; slower ones fall
            // through to the drag handling on release.
            if (Math.abs(velocityY) < 1000) {
                return false;
            }

            if (velocityY > 0) {
                // A downward fling first shrinks the sheet to its minimum; only from the minimum
                // can a fling close it.
                if (getHeight() > getMinHeight()) {
                    animator.animateValues(getHeight(), getMinHeight());
                } else if (targetHeight - velocityY * 0.1f < getMinHeight() * SNAP_TO_BOTTOM_FACTOR) {
                    hide(true);
                }
            } else if (getHeight() < getMaxHeight()) {
                animator.animateValues(getHeight(), getMaxHeight());
            }

            return true;
        }
    }

    @Nullable
    private GestureDispatcher gestureTracker;

    /** Animation handler for morphing the layout. */
    @NonNull
    ViewSlideAnimator animator;

    /** Minimum height which we'll accept. */
    private int minHeight;

    /** Maximum height which we'll accept. */
    private int maxHeight;

    /**
     * Maximum height we've ever encountered from the child.
     */
    private int peakHeight;

    /**
     * The sheet height when the drag/resize began.
     */
    private int startHeight;

    /**
     * The y offset of when the user started dragging to resize the sheet.
     */
    private float touchStartY;

    /**
     * One of STATE_OPEN, STATE_OPENING, STATE_CLOSING or STATE_CLOSED; starts closed, so flings
     * are ignored until the sheet opens.
     */
    int state = STATE_CLOSED;

    /** The child view that we're hosting. */
    @Nullable
    private V contentView;

    /**
     * Whether the sheet keeps its height when the content gets smaller.
     */
    boolean retainMaxHeight;

    /** The height we're scaling the sheet to. */
    private int targetHeight = INVALID_TARGET_HEIGHT;

    /**
     * Delegate to invoke for state changes.
     */
    @Nullable
    private Callback callback;

    /**
     * Any restored state we should apply.
     */
    @Nullable
    private SavedState pendingState;

    public BottomSheetLayout(@NonNull Context context) {
        super(context);
        // ViewSlideAnimator is built with this sheet and reports back through AnimationBridge, so
        // every animation step and end lands in setState, setHeight, show or hideNow.
        animator = new ViewSlideAnimator(this, new AnimationBridge());

        TypedArray a = PropertyInspectorUtils.obtainInspectorStyles(getContext());
        // Fallbacks of 100, 400 and 480 dp apply when the theme sets none.
        minHeight = a.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__minHeight, ViewUtils.dpToPx(getContext(), 100));
        maxHeight = a.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxHeight, ViewUtils.dpToPx(getContext(), 400));
        int maxWidth = a.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxWidth, ViewUtils.dpToPx(getContext(), 480));
        int backgroundColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        a.recycle();

        int width = getResources().getDisplayMetrics().widthPixels;

        // Always apply an elevation.
        ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), 16));

        // Draw rounded corners if we're not occupying the full width, otherwise draw a full-sized background.
        if (width < maxWidth) {
            setBackgroundColor(backgroundColor);
        } else {
            // Only the top corners are rounded.
            int radius = getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2;
            ViewUtils.setRoundedCornerBackground(this, backgroundColor, new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        }

        // Fill the width on narrow screens, otherwise keep the maximum width and anchor the panel to the bottom center.
        setLayoutParams(new FrameLayout.LayoutParams(width < maxWidth ? FrameLayout.LayoutParams.MATCH_PARENT : maxWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Swallow clicks on the sheet.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
        // A fixed id lets the sheet be found in the hierarchy and its saved state be restored.
        setId(R.id.pspdf__bottom_sheet_layout);
    }

    /**
     * Sets whether the sheet should keep its current height when its content becomes smaller.
     *
     * @param retainMaxHeight Whether or not the sheet should retain its max height across layouts.
     */
    public final void setRetainMaxHeight(boolean retainMaxHeight) {
        this.retainMaxHeight = retainMaxHeight;
    }

    public final void setContentView(@NonNull V child) {
        contentView = child;

        // Reset any height we may have had.
        removeAllViews();
        // Without this, a new child would inherit the peak height and target height of the old
        // child, because getMaxHeight only ever grows peakHeight.
        peakHeight = 0;
        targetHeight = INVALID_TARGET_HEIGHT;
        setMeasuredDimension(0, 0);
        addView(child);


        View dragView = child.findViewById(R.id.pspdf__bottom_sheet_drag_to_resize_view);
        if (dragView != null) {
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // The user has put a finger down on the drag bar, start resizing the sheet.
                        touchStartY = event.getY();
                        // startHeight is read during ACTION_MOVE to shift the event back by
                        // however much the sheet has resized.
                        startHeight = getHeight();
                        setState(STATE_OPENING);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // The user has released their finger, either close the sheet or snap it back into the allowed bounds.
                        boolean snapToBottom = getHeight() < SNAP_TO_BOTTOM_FACTOR * getMinHeight();
                        if (snapToBottom && callback != null) {
                            hide(true);
                        } else {
                            // During a drag, targetHeight can sit outside the min/max range (0 to
                            // max + OVER_SCROLL_THRESHOLD), so releasing it animates back into
                            // range.
                            if (targetHeight < getMinHeight()) {
                                animator.animateValues(targetHeight, getMinHeight());
                            } else if (targetHeight > getMaxHeight()) {
                                animator.animateValues(targetHeight, getMaxHeight());
                            } else {
                                setState(STATE_OPEN);
                            }
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        // The user has moved on the sheet; let's make sure to move the dialog with them, and animate the resize.
                        float delta = event.getY() - touchStartY;

                        // Dragging down makes delta positive and shrinks the sheet; dragging up
                        // grows it.
                        setHeight((int) (getMeasuredHeight() - delta), true);

                        // Compensate for whatever scrolling we apply, so the user's finger still stays on the strip.
                        event.offsetLocation(0, startHeight - getHeight());
                    }
                    if (gestureTracker == null) {
                        gestureTracker = new GestureDispatcher(getContext(), new FlingHandler());
                    }
                    // Every event, including the adjusted move, is also passed to the fling
                    // detector, and the touch is always consumed.
                    gestureTracker.onTouchEvent(event);
                    return true;
                }
            });
        }

        // A state restored before any child existed is applied now that there is a child.
        applyPendingState();
    }

    /**
     * Sets a delegate to be invoked on view state changes.
     *
     * @param callback Delegate to trigger on any state changes.
     */
    public final void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Triggers a sheet hide.
     *
     * @param animate Whether the sheet should exit with an animation.
     */
    public final void hide(boolean animate) {
        // Stops any running slide so it cannot overwrite the new state with its end callback.
        animator.cancelAnimations();

        // Update state.
        if (animate) {
            setState(STATE_CLOSING);
            animator.slideOutOfView();
        } else {
            hideNow();
        }
    }

    /**
     * Marks the view as shown and resets its translation.
     */
    public final void show() {
        setState(STATE_OPEN);

        // Ensure we're in place.
        setTranslationY(0);

        if (callback != null) {
            callback.onShow(this);
        }
    }

    /**
     * Makes the view gone without animation.
     */
    private void hideNow() {
        setState(STATE_CLOSED);
        setVisibility(GONE);
        animator.cancelAnimations();

        if (callback != null) {
            callback.onHide(this);
        }
    }

    /**
     * Ensures the dialog is the right size between our min/max sizes.
     *
     * @param height In-bounds height which we want to set.
     * @param allowCollapse Whether the height may go below the minimum and slightly above the maximum.
     */
    private void setHeight(int height, boolean allowCollapse) {
        // Clamp the requested height to the allowed range.
        targetHeight = GeometryUtils.clamp(height, allowCollapse ? 0 : getMinHeight(), getMaxHeight() + (allowCollapse ? OVER_SCROLL_THRESHOLD : 0));
        requestLayout();
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Without content, fall back to default measuring.
        if (contentView == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                                 getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }

        // The parent's height is also capped at max + OVER_SCROLL_THRESHOLD, so a drag overshoot
        // can still be measured.
        int maxRequestedHeight = GeometryUtils.clamp(MeasureSpec.getSize(heightMeasureSpec), 0, maxHeight + OVER_SCROLL_THRESHOLD);

        // If we have a fixed target height, simply force our child to be that size.
        if (targetHeight != INVALID_TARGET_HEIGHT) {
            int clampedTargetHeight = GeometryUtils.clamp(targetHeight, 0, maxRequestedHeight);
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(clampedTargetHeight, MeasureSpec.EXACTLY));
        } else {
            // Otherwise, first measure it to see how tall it wants to be, then get down to resizing.
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxRequestedHeight, MeasureSpec.AT_MOST));

            // Now, consult with the suggested height, and ensure that it falls within our allowed ranges.
            final int childSuggestedHeight = GeometryUtils.clamp(contentView.getSuggestedHeight(),
                                                                 getMinHeight(),
                                                                 Math.min(getMaxHeight(), maxRequestedHeight));
            // Never measures below the sheet's current measured height, so content that shrinks
            // does not cut the sheet until the animation below runs.
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(childSuggestedHeight, getMeasuredHeight()), MeasureSpec.EXACTLY));

            if (state == STATE_OPEN) {
                final int currentHeight = getHeight();
                // The height before layout is captured here so that, after layout, the change can
                // be animated from it.
                ViewUtils.addOneShotGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only animate if we had a previous height and are still open.
                        if (currentHeight != 0 && state == STATE_OPEN) {
                            // If we've grown, animate from the previous height.
                            if (getHeight() > currentHeight) {
                                animator.slideIntoView(currentHeight, childSuggestedHeight, null);
                            } else if (!retainMaxHeight && getHeight() > childSuggestedHeight) {
                                // If we're larger than we need to be, animate to the new desired size.
                                animator.slideIntoView(currentHeight, childSuggestedHeight, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once the shrink animation ends, the measured height is
                                        // committed to the suggested height and the offset from
                                        // sliding is cleared.
                                        setMeasuredDimension(getMeasuredWidth(), childSuggestedHeight);
                                        setTranslationY(0);
                                        requestLayout();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        // Take the default width and at least the child's measured height.
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = Math.max(contentView.getMeasuredHeight(), getSuggestedMinimumHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Just take the full top-left parent geometry.
        if (contentView != null) {
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    /**
     * Returns the minimum height we are permitted to apply to a child, in pixels.
     */
    private int getMinHeight() {
        // The stricter of the styled minimum and the child's own minimum height wins.
        return Math.max(minHeight, contentView != null ? contentView.getMinimumHeight() : 0);
    }

    /**
     * Returns the maximum height we are permitted to apply to a child, in pixels. Never smaller than the largest value
     * returned so far.
     */
    private int getMaxHeight() {
        int childMaxHeight;
        if (contentView != null) {
            childMaxHeight = contentView.getMaximumHeight();
        } else {
            childMaxHeight = Integer.MAX_VALUE;
        }

        // peakHeight only ever grows, so the maximum never falls below a value returned before,
        // even if the child's maximum later shrinks.
        peakHeight = Math.max(peakHeight, Math.min(maxHeight, childMaxHeight));
        return peakHeight;
    }

    /**
     * Updates our internal state.
     *
     * @param state New state to assume.
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Saves the current target height of the sheet.
     *
     * @return A {@link SavedState} holding the target height.
     */
    @Override
    protected final Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Only targetHeight is kept; INVALID_TARGET_HEIGHT is saved as is, to mean no fixed
        // height.
        savedState.height = targetHeight;
        return savedState;
    }

    /**
     * Restores any instance state which we need to apply.
     *
     * @param state State to restore.
     */
    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        pendingState = savedState;
        applyPendingState();
    }

    private void applyPendingState() {
        if (pendingState == null || contentView == null) {
            return;
        }

        // Waits for the first layout so min and max come from a measured child; if the heights
        // already match, nothing changes, and the pending state is dropped either way.
        ViewUtils.addOneShotGlobalLayoutListener(BottomSheetLayout.this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView != null && pendingState != null && pendingState.height != targetHeight) {
                    // Force a resize.
                    setHeight(pendingState.height, false);
                }

                pendingState = null;
            }
        });
    }

    /**
     * Saved state holding the target height.
     */
    static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

        int height;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            height = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Must match the read order in the Parcel constructor: super state first, then height.
            out.writeInt(height);
        }
    }
}
