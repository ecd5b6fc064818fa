/*
 * Lays out every page in one vertical column that scrolls continuously and zooms as a whole. The
 * constructor fixes each page's unzoomed top in pageOffsets and the content size. Scaling, flings
 * and scrolls then update scrollOffsetX/Y, zoomScale and the inherited content size, and every
 * query (page X/Y, page under a point, scroll limits) is derived from those values. Motion goes
 * through the shared scroller and is shown by posting an invalidate on the view. onScaleBegin must
 * run before onScale, because it records the page and the page-space focus point that onScale
 * keeps under the fingers.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public final class ContinuousZoomLayoutStrategy extends BaseScrollStrategy {

    /**
     * The pinch focus in the touched page's own coordinates, captured when the pinch begins.
     */
    private final PointF focusPoint;
    /**
     * Reused buffer for each scale event, so no new objects are allocated mid-gesture.
     */
    private final PointF scratchPoint;
    private final Matrix scratchMatrix;
    /**
     * Unzoomed top of each page in content space, spacing included.
     */
    private int[]        pageOffsets;

    public ContinuousZoomLayoutStrategy(@NonNull DocumentView view,
                                        int viewWidth,
                                        int viewHeight,
                                        float minZoomLevel,
                                        float maxZoomLevel,
                                        int pageSpacing) {
        super(view, viewWidth, viewHeight, minZoomLevel, maxZoomLevel, pageSpacing);
        this.focusPoint = new PointF();
        this.scratchPoint = new PointF();
        this.scratchMatrix = new Matrix();
        // Compute total content width.
        for (final Size pageSize : pageSizes) {
            if (pageSize.width > this.contentWidth) {
                this.contentWidth = pageSize.width;
            }
        }
        this.contentWidth *= 1;
        // Centres the content horizontally. The offset goes negative for wide content, e.g. a 1080
        // px view and a 1200 px widest page give -60.
        this.scrollOffsetX = (viewWidth - (int) this.contentWidth) / 2;
        // Compute page offsets.
        final int pageCount = this.document.getPageCount();
        this.pageOffsets = new int[pageCount];
        // Requires at least one page, since with zero pages this store and the last-page lookups
        // fail.
        this.pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; ++i) {
            // Each top is the previous top plus the previous page's height plus the spacing. For
            // example, heights 800 and 900 with spacing 20 give offsets 0, 820 and 1740.
            this.pageOffsets[i] =
                    this.pageOffsets[i - 1] + (int) pageSizes.get(i - 1).height + pageSpacing;
        }
        // Compute content height.
        this.contentHeight =
                (pageOffsets[pageCount - 1] + pageSizes.get(pageCount - 1).height) * 1;
        // Keeps the unzoomed content size alongside the live values that onScale changes.
        this.baseContentHeight = this.contentHeight;
        this.baseContentWidth = this.contentWidth;
    }

    @Override
    public void scrollToPage(@IntRange(from = 0) final int pageIndex, final boolean animated) {
        // Chooses the delta that centres the page. The new top is the old top minus offsetY, which
        // equals (viewHeight - pageHeight) / 2. For example, view 1000 and page 800 end with the
        // page top at 100.
        final int offsetY = getPageViewY(pageIndex) + (getPageHeight(pageIndex) - view.getHeight()) / 2;
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, 0, -offsetY,
                animated ? 200 : 0);
        ViewUtils.postInvalidateCompat(this.view);
    }

    @Override
    public int getPageViewX(@IntRange(from = 0) final int pageIndex) {
        final float pageWidth = this.pageSizes.get(pageIndex).width * this.zoomScale;
        // Pages narrower than the content are centred within it, while wider ones start at the
        // content's left edge.
        return (int) Math.max((this.contentWidth - pageWidth) / 2, 0) + this.scrollOffsetX;
    }

    @Override
    public int getPageViewY(@IntRange(from = 0) final int pageIndex) {
        // Only page heights scale with zoom while the spacing stays fixed. The spacing share is
        // therefore removed, the rest is scaled, and the spacing is added back. For example, page
        // 2 with offset 1740, spacing 20 and zoom 2 gives (1740 - 40) * 2 + 40 = 3440.
        return (int) ((this.pageOffsets[pageIndex] - (pageIndex * this.spacing)) *
                this.zoomScale + (pageIndex * this.spacing)) + this.scrollOffsetY;
    }

    @Override
    public int getMinScrollX() {
        // Content wider than the view can scroll X from viewWidth - contentWidth up to 0. Narrower
        // content ranges from 0 to the free width, e.g. view 1080 and content 900 give 0..180.
        return Math.min(0, this.viewWidth - (int) this.contentWidth);
    }

    @Override
    public int getMaxScrollX() {
        return Math.max(0, this.viewWidth - (int) this.contentWidth);
    }

    @Override
    public int getMinScrollY() {
        // Taller content scrolls Y from viewHeight - contentHeight up to 0. Shorter content gets
        // both limits at the same centred offset, so it cannot move vertically.
        return (int) (this.contentHeight > this.viewHeight ?
                (this.viewHeight - this.contentHeight) :
                (this.viewHeight - this.contentHeight) / 2);
    }

    @Override
    public int getMaxScrollY() {
        return (int) (this.contentHeight > this.viewHeight ?
                0 :
                (this.viewHeight - this.contentHeight) / 2);
    }

    @Override
    public int getPageAt(final int scrollX, final int scrollY) {
        // Page 0 is returned while its top is on screen or below, and the last page once its
        // bottom is visible. Otherwise the page whose span holds y is chosen.
        if (getPageViewY(0) >= 0) {
            return 0;
        }
        final int lastPageOffset =
                getPageViewY(this.pageOffsets.length - 1) + getPageHeight(this.pageOffsets.length - 1);
        if (lastPageOffset <= this.viewHeight) {
            return this.pageOffsets.length - 1;
        }
        final int y = scrollY + this.viewHeight / 2;
        if (y < getPageViewY(0)) {
            return 0;
        }
        for (int i = 0; i < this.pageOffsets.length - 1; ++i) {
            if (getPageViewY(i) <= y && y < getPageViewY(i + 1)) {
                return i;
            }
        }
        return this.pageOffsets.length - 1;
    }

    @Override
    public boolean canFling(int dx, int dy) {
        this.scroller.forceFinished(true);
        // Content moves directly by the drag delta with zero duration. A diagonal move loses its X
        // part when the content fits horizontally.
        if (dx != 0 && dy != 0 && this.viewWidth >= this.contentWidth) {
            dx = 0;
        }
        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, -dx, -dy, 0);
        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }

    @Override
    public boolean canScroll(int dx, int dy) {
        // Returns false during a pinch, as onScaleBegin sets isTouching.
        if (this.isTouching) {
            return false;
        }
        this.scroller.forceFinished(true);
        // Content narrower than the view has X pinned to its current offset. Otherwise X, like Y,
        // may overshoot its limits by 200 px. The velocity is negated and halved.
        if (this.viewWidth > this.contentWidth) {
            if (dx != 0 && dy != 0) {
                dx = 0;
            }
            this.scroller.fling(this.scrollOffsetX, this.scrollOffsetY, -dx / 2, -dy / 2,
                    this.scrollOffsetX, this.scrollOffsetX,
                    getMinScrollY() - 200, getMaxScrollY() + 200);
        } else {
            this.scroller.fling(this.scrollOffsetX, this.scrollOffsetY, -dx / 2, -dy / 2,
                    getMinScrollX() - 200, getMaxScrollX() + 200,
                    getMinScrollY() - 200, getMaxScrollY() + 200);
        }
        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }

    @Override
    public boolean onDoubleTap(final int x, final int y) {
        if (super.onDoubleTap(x, y)) {
            return true;
        }
        // If already zoomed in, zoom out to original zoom level.
        if (this.zoomScale != this.baseZoom) {
            // Dividing by zoomScale gives the unscaled width, which is centred in the view to get
            // the bounds. computePivot then picks the X anchor from those bounds and the current
            // content span.
            final int leftBound = (this.viewWidth - (int) (this.contentWidth / this.zoomScale)) / 2;
            final int rightBound =
                    (this.viewWidth - (int) (this.contentWidth / this.zoomScale)) / 2
                            + (int) (this.contentWidth / this.zoomScale);
            final int anchorX =
                    PageAnimator.computePivot(leftBound, rightBound, this.scrollOffsetX,
                            this.scrollOffsetX + (int) this.contentWidth);
            this.zoomAnimator.startZoom(anchorX, y, this.zoomScale, this.baseZoom);
        } else {
            // Zooms in by 2.5x. The anchor is offset * newZoom / (newZoom - 1), e.g. offset 90 at
            // zoom 1 gives 90 * 2.5 / 1.5 = 150. If that anchor is not left of viewWidth - anchor,
            // the view centre is used; otherwise the tap X is clamped into that range.
            final float newZoom = 2.5f * this.zoomScale;
            int anchorX = (int) (this.scrollOffsetX * (newZoom / (newZoom - 1)));
            final int rightBound = this.viewWidth - anchorX;
            if (anchorX >= rightBound) {
                anchorX = this.viewWidth / 2;
            } else {
                anchorX = GeometryUtils.clamp(x, anchorX, rightBound);
            }
            this.zoomAnimator.startZoom(anchorX, y, this.zoomScale, newZoom);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(float scale, float focusX, float focusY) {
        // Both flags stay set for the whole pinch, and isTouching makes canScroll refuse flings.
        this.isTouching = true;
        this.isRelayouting = true;
        this.pivotX = focusX;
        this.pivotY = focusY;
        // Passing focusY - viewHeight / 2 makes getPageAt test the focus point itself, because it
        // adds half the view height back.
        this.touchPage = getPageAt(0, -this.viewHeight / 2 + (int) focusY);
        this.focusPoint.set(focusX, focusY);
        this.view.getViewMatrixForPage(this.touchPage, this.scratchMatrix);
        // focusPoint now holds the focus in the touched page's coordinates.
        MatrixUtils.unmapPoint(this.focusPoint, this.scratchMatrix);
        return true;
    }

    @Override
    public boolean onScale(float scale, float focusX, float focusY) {
        this.isRelayouting = true;
        // At a zoom limit the clamped value equals the current one and nothing changes.
        final float newZoom = GeometryUtils.clamp(this.zoomScale * scale, this.minZoom, this.maxZoom);
        if (newZoom == this.zoomScale) {
            return true;
        }
        // Relative step, e.g. going from zoom 1.5 to 2 gives a factor of about 1.333.
        final float zoom = newZoom / this.zoomScale;
        this.zoomScale = newZoom;
        // compute content height without spacings between pages, so that it can be multiplied by
        // zoom level, and spacings added again
        final float contentHeightNoSpacings = contentHeight - (view.getPageCount() - 1) * spacing;
        contentWidth *= zoom;
        contentHeight = contentHeightNoSpacings * zoom + (view.getPageCount() - 1) * spacing;
        this.scratchPoint.set(focusX, focusY);
        this.view.getViewMatrixForPage(this.touchPage, this.scratchMatrix);
        // The same screen focus is mapped into page space again under the new zoom. Its distance
        // from the point stored at pinch start, scaled back to screen units, becomes the scroll
        // delta below.
        MatrixUtils.unmapPoint(this.scratchPoint, this.scratchMatrix);
        final int offsetX =
                (int) MatrixUtils.scaleByMatrix(this.scratchPoint.x - this.focusPoint.x,
                        this.scratchMatrix);
        final int offsetY =
                (int) -MatrixUtils.scaleByMatrix(this.scratchPoint.y - this.focusPoint.y,
                        this.scratchMatrix);
        this.scroller.forceFinished(true);
        // A zero duration applies the compensating scroll at once, before the pages are laid out
        // again.
        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY,
                offsetX, offsetY, 0);
        // Re-measure and lay out the current page layouts at the new zoom level.
        for (int i = 0; i < this.view.getChildCount(); ++i) {
            final PageLayout layout = this.view.getPageLayout(i);
            measurePage(layout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(layout);
            layout.updateRendering(false);
            ViewUtils.postInvalidateCompat(this.view);
        }
        return true;
    }

    @Override
    public void scrollToBounds(boolean animated) {
        // Only corrects X, and only when the content fits the view width.
        if (this.contentWidth <= this.viewWidth) {
            final int newOffset = (this.viewWidth - (int) this.contentWidth) / 2;
            if (newOffset != this.scrollOffsetX) {
                this.scroller.forceFinished(true);
                this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY,
                        newOffset - this.scrollOffsetX, 0, animated ? 200 : 0);
                ViewUtils.postInvalidateCompat(this.view);
            }
        }
    }

    @Override
    @NonNull
    public RectF clampRect(@NonNull final RectF rectangle) {
        // Works on a copy, so the caller's rectangle is left unchanged.
        final RectF newRect = new RectF(rectangle);
        // Make sure rectangle is inside current view bounds.
        float compensationXLeft = 0;
        // Horizontal clamping uses the current page's width rather than the content width.
        final int pageWidth = getPageWidth(getCurrentPage());
        final float compensationYTop;
        // A bottom past the content height moves the rect up by the overhang. Otherwise a negative
        // top moves it down, e.g. top -30 gives +30.
        if (this.contentHeight < newRect.bottom) {
            compensationYTop = this.contentHeight - newRect.bottom;
        } else {
            compensationYTop = -Math.min(newRect.top, 0);
        }
        // A rect wider than the page is centred on it. For example, width 600, page 500 and left
        // 40 give -(40 + 50) = -90, so the left edge ends at -50.
        if (pageWidth < newRect.width()) {
            compensationXLeft -=
                    newRect.left + (int) (newRect.width() - pageWidth) / 2;
        } else {
            // Otherwise the rect moves left by its overhang past the page's right edge, but never
            // past a left edge of 0. For example, left 100, right 550 and page 500 give -50. A
            // negative left, such as -20, is shifted right by 20.
            compensationXLeft -= Math.min(newRect.left, Math.max(newRect.right - pageWidth, 0));
        }
        newRect.top += compensationYTop;
        newRect.bottom += compensationYTop;
        newRect.left += compensationXLeft;
        newRect.right += compensationXLeft;
        return newRect;
    }
}
