/*
 * Places child views over a zoomed page: each child with PageLayoutParams is sized to, and centred
 * on, its page rectangle mapped to screen coordinates by a matrix that subclasses fill in
 * computeMatrix. measureChildren refreshes the shared pageMatrix before any child is measured.
 * onLayout measures again before placing children, so positions follow the current matrix.
 * SCREEN-mode children get their screen rect recomputed from the matrix, while PAGE-mode children
 * keep the screen rect their PageRect already holds. Other children sit at the top-left corner at
 * their measured size.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

public abstract class PageLayout2 extends ViewGroup {

    /**
     * Shared by measureChild and onLayout; it is refilled only in measureChildren, so its contents
     * are current only after a measure pass.
     */
    @NonNull
    private final Matrix pageMatrix = new Matrix();

    public PageLayout2(Context context) {
        this(context, null);
    }

    public PageLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // measure children with updated screen rects
        measureChildren(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));

        int childLeft;
        int childTop;
        int childRight;
        int childBottom;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();

            if (lp instanceof PageLayoutParams) {
                PageLayoutParams pageLayoutParams = (PageLayoutParams) lp;
                if (pageLayoutParams.mode == PageLayoutParams.Mode.SCREEN) {
                    pageLayoutParams.pageRect.updateScreenRect(this.pageMatrix);
                }

                RectF screenRect = pageLayoutParams.pageRect.getScreenRect();
                // Children are centred, not corner-aligned: a screen rect centred at (200, 300)
                // and a child measured 101x50 give half sizes 50 and 25 by integer division, so
                // bounds 150..250 by 275..325, one pixel narrower than measured for an odd width.
                int cX = (int) screenRect.centerX();
                int cY = (int) screenRect.centerY();

                int childHalfWidth = child.getMeasuredWidth() / 2;
                int childHalfHeight = child.getMeasuredHeight() / 2;
                childLeft = cX - childHalfWidth;
                childTop = cY - childHalfHeight;
                childRight = cX + childHalfWidth;
                childBottom = cY + childHalfHeight;
            } else {
                // Children without page params are pinned to the origin.
                childLeft = 0;
                childTop = 0;
                childRight = child.getMeasuredWidth();
                childBottom = child.getMeasuredHeight();
            }

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // Filling the matrix before the super call means every child measured in this pass sees
        // the same transform.
        computeMatrix(this.pageMatrix);
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final LayoutParams lp = child.getLayoutParams();

        if (lp instanceof PageLayoutParams) {
            PageLayoutParams pageLayoutParams = (PageLayoutParams) lp;

            PageRect pageRect = pageLayoutParams.pageRect;
            Size fixedSize = pageLayoutParams.fixedSize;

            final int childWidthMeasureSpec;
            final int childHeightMeasureSpec;

            // A fixed size takes precedence over the page rect; a non-negative dimension yields an
            // EXACTLY spec of that size, and the cast truncates, so 99.8 becomes 99.
            if (fixedSize != null) {
                childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, (int) fixedSize.width);
                childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, (int) fixedSize.height);
            } else {
                if (pageLayoutParams.mode == PageLayoutParams.Mode.SCREEN) {
                    pageRect.updateScreenRect(this.pageMatrix);
                }

                // Size tracks the screen rect, so the child grows and shrinks with zoom.
                childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, (int) pageRect.getScreenRect().width());
                childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, (int) pageRect.getScreenRect().height());
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            // Ordinary layout params use the standard ViewGroup measuring.
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    public abstract float getZoomScale();

    /**
     * Called with pageMatrix at the start of every measureChildren pass, and the return value is
     * ignored there, so implementations must write the page-to-screen mapping into the argument
     * itself.
     */
    @NonNull
    public abstract Matrix computeMatrix(@Nullable Matrix matrix);

    public abstract RectF getPDFRect();

    public static final class PageLayoutParams extends ViewGroup.LayoutParams {
        @NonNull
        public final PageRect pageRect;

        /**
         * SCREEN recomputes the screen rect from the matrix on each measure and layout; PAGE
         * leaves it untouched.
         */
        @Mode
        public int mode;

        /**
         * Null by default, in which case the page rect decides the size.
         */
        @Nullable
        public Size fixedSize;

        public PageLayoutParams(@NonNull RectF pageRect, @Mode int mode) {
            this(new PageRect(pageRect), mode);
        }

        private PageLayoutParams(@NonNull PageRect pageRect, @Mode int mode) {
            // WRAP_CONTENT is only the base value; measureChild ignores it for these params.
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.pageRect = pageRect;
            this.mode = mode;
        }

        /**
         * Starts with an empty PageRect in SCREEN mode.
         */
        public PageLayoutParams() {
            this(new PageRect(), Mode.SCREEN);
        }

        @IntDef({Mode.SCREEN, Mode.PAGE})
        public @interface Mode {
            int SCREEN = 1;
            int PAGE = 2;
        }
    }
}
