/*
 * Lays all pages in one horizontal row, with fixed gaps between them and each page vertically
 * centered within the tallest page's height. The constructor computes each page's unzoomed left
 * edge, and getPageViewX scales those edges with the zoom while keeping the gaps constant. The
 * scroll bounds, page lookup and clamping all derive from contentWidth and contentHeight. A pinch
 * runs onScaleBegin and then onScale, which resizes the content, scrolls by the focus drift and
 * re-lays out the children.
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

import java.util.Iterator;

public final class ContinuousHorizontalStrategy extends BaseScrollStrategy {
    /**
     * Unzoomed left edge of each page within the row, gaps included.
     */
    private int[] pageLefts;
    private final PointF focusStart = new PointF();
    private final PointF scalePoint = new PointF();
    private final Matrix scaleMatrix = new Matrix();

    /**
     * Needs at least one page, since the first entry and the last page size are read. Content
     * height is the tallest page, and the vertical offset starts centered: a 600 pixel tall row in
     * an 800 pixel view gets offset 100.
     */
    public ContinuousHorizontalStrategy(DocumentView view, int width, int height, float baseZoom,
                                        float minZoom, int spacing) {
        super(view, width, height, baseZoom, minZoom, spacing);
        Iterator i = this.pageSizes.iterator();

        Size pageDimen;
        while(i.hasNext()) {
            pageDimen = (Size) i.next();
            if(pageDimen.height > this.contentHeight) {
                this.contentHeight = pageDimen.height * 1.0F;
            }
        }

        this.contentWidth *= 1.0F;
        this.scrollOffsetY = (height - (int) this.contentHeight) / 2;
        int pageCount = document.getPageCount();
        this.pageLefts = new int[pageCount];
        this.pageLefts[0] = 0;

        // Each page starts after the previous page and one gap: widths 600 and 700 with spacing 20
        // give lefts 0, 620 and 1340.
        for(int pageIndex = 1; pageIndex < pageCount; ++pageIndex) {
            this.pageLefts[pageIndex] = (int) (this.pageLefts[pageIndex - 1] + (this.pageSizes.get(pageIndex - 1)).width + (float) spacing);
        }

        pageDimen = this.pageSizes.get(pageCount - 1);
        this.baseContentWidth = ((float) this.pageLefts[pageCount - 1] + pageDimen.width) * 1.0F;
        this.baseContentHeight = this.contentHeight;
        this.contentWidth = this.baseContentWidth;
    }

    /**
     * Scrolls so the page is horizontally centered: a page at view x 1240 that is 600 wide in a
     * 1000 wide view gives delta 1040, which moves its left edge to 200.
     */
    @Override
    public final void scrollToPage(@IntRange(from = 0) int page, boolean animate) {
        int delta = this.getPageViewX(page) + (this.getPageWidth(page) - this.view.getWidth()) / 2;
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, -delta, 0, animate ? 200 : 0);
        ViewUtils.postInvalidateCompat(this.view);
    }

    /**
     * Only the page widths scale, not the gaps: page 2 with left 1340, spacing 20 and zoom 2 sits
     * at (1340 - 40) * 2 + 40 = 2640, plus the scroll offset.
     */
    @Override
    public final int getPageViewX(@IntRange(from = 0) int page) {
        return (int) ((float) (this.pageLefts[page] + page * -this.spacing) * this.zoomScale + (float) (page
                * this.spacing)) + this.scrollOffsetX;
    }

    @Override
    public final int getPageViewY(@IntRange(from = 0) int page) {
        float pageHeight = (this.pageSizes.get(page)).height * this.zoomScale;
        float yOrigin = Math.max((this.contentHeight - pageHeight) / 2.0F, 0.0F);
        return (int) yOrigin + this.scrollOffsetY;
    }

    /**
     * When the content is narrower than the view, min and max X are both the centering offset, so
     * horizontal scroll is locked. Otherwise the range runs from view width minus content width up
     * to 0, for example -2000 to 0 for 3000 wide content in a 1000 wide view.
     */
    @Override
    public final int getMinScrollX() {
        return (int) (this.contentWidth <= (float) this.viewWidth ? (float) this.viewWidth / 2.0F - this.contentWidth
                / 2.0F : (float) this.viewWidth - this.contentWidth);
    }

    @Override
    public final int getMaxScrollX() {
        return this.contentWidth <= (float) this.viewWidth ? (int) ((float) this.viewWidth / 2.0F - this.contentWidth
                / 2.0F) : 0;
    }

    /**
     * The vertical range spans 0 and view height minus content height, so a short row can move
     * within the slack and a tall one can scroll its full height.
     */
    @Override
    public final int getMinScrollY() {
        return Math.min(0, this.viewHeight - (int) this.contentHeight);
    }

    @Override
    public final int getMaxScrollY() {
        return Math.max(0, this.viewHeight - (int) this.contentHeight);
    }

    /**
     * Returns the first page while the row's left edge is visible and the last page while its
     * right edge is. Otherwise half the view width is added to the pivot, so computeScroll's pivot
     * 0 means the view center. The chosen page has its left edge at or before the pivot and the
     * next page's left edge after it, so a gap counts toward the page before it.
     */
    @Override
    public final int getPageAt(int pivotX, int pivotY) {
        if(this.getPageViewX(0) >= 0) {
            return 0;
        } else if(this.getPageViewX(this.pageLefts.length - 1)
                + this.getPageWidth(this.pageLefts.length - 1) <= this.viewWidth) {
            return this.pageLefts.length - 1;
        } else {
            pivotX += this.viewWidth / 2;
            if(pivotX < this.getPageViewX(0)) {
                return 0;
            } else {
                int i = 0;

                for(int max = this.pageLefts.length - 1; i < max; ++i) {
                    if(this.getPageViewX(i) <= pivotX && pivotX < this.getPageViewX(i + 1)) {
                        return i;
                    }
                }

                return this.pageLefts.length - 1;
            }
        }
    }

    /**
     * Applies a drag delta immediately as a zero-duration scroll; a diagonal drag loses its
     * vertical part when the content fits the view height.
     */
    @Override
    public final boolean canFling(int velocityX, int velocityY) {
        this.scroller.forceFinished(true);
        if(velocityX != 0 && velocityY != 0 && this.viewHeight >= this.contentHeight) {
            velocityY = 0;
        }

        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, -velocityX, -velocityY, 0);
        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }

    /**
     * Ignored while a pinch is active. Otherwise flings at half the velocity, allowing 200 pixels
     * past each horizontal bound; vertical movement is pinned to the current offset when the view
     * is taller than the content.
     */
    @Override
    public final boolean canScroll(int velocityX, int velocityY) {
        if(this.isTouching) {
            return false;
        } else {
            this.scroller.forceFinished(true);
            if(this.viewHeight > this.contentHeight) {
                if(velocityX != 0 && velocityY != 0) {
                    velocityY = 0;
                }

                this.scroller.fling(this.scrollOffsetX, this.scrollOffsetY, -velocityX / 2, -velocityY / 2, this
                        .getMinScrollX() - 200, this.getMaxScrollX() + 200, this.scrollOffsetY, this.scrollOffsetY);
            } else {
                this.scroller.fling(this.scrollOffsetX, this.scrollOffsetY, -velocityX / 2, -velocityY / 2, this
                        .getMinScrollX() - 200, this.getMaxScrollX() + 200, this.getMinScrollY() - 200, this
                        .getMaxScrollY() + 200);
            }

            ViewUtils.postInvalidateCompat(this.view);
            return true;
        }
    }

    /**
     * When the base class declines the tap, a zoomed view zooms back to base zoom and a view at
     * base zoom zooms in 2.5 times around the tap; either way the tap is reported as handled.
     */
    @Override
    public final boolean onDoubleTap(int x, int y) {
        if(super.onDoubleTap(x, y)) {
            return true;
        } else {
            if(this.zoomScale != this.baseZoom) {
                // The vertical pivot comes from the band the content would fill at zoom 1,
                // centered in the view, set against the content's current span.
                int visibleTop = (this.viewHeight - (int) (this.contentHeight / this.zoomScale)) / 2;
                int visibleBottom = visibleTop + (int) (this.contentHeight / this.zoomScale);
                int pivotYOffset = PageAnimator.computePivot(visibleTop, visibleBottom, this.scrollOffsetY,
                                                             this.scrollOffsetY + (int) this.contentHeight);
                this.zoomAnimator.startZoom(x, pivotYOffset, this.zoomScale, this.baseZoom);
            } else {
                // Tap y is kept within a band derived from the vertical offset scaled by 2.5 /
                // 1.5: an offset of 60 gives 100, so in an 800 high view y is clamped to 100
                // through 700. The view center is used when the band is empty.
                float targetZoom = this.zoomScale * 2.5F;
                int yOffset = (int) ((float) this.scrollOffsetY * (targetZoom / (targetZoom - 1.0F)));
                int bottom = this.viewHeight - yOffset;
                if(yOffset >= bottom) {
                    y = this.viewHeight / 2;
                } else {
                    y = GeometryUtils.clamp(y, yOffset, bottom);
                }

                this.zoomAnimator.startZoom(x, y, this.zoomScale, targetZoom);
            }

            return true;
        }
    }

    /**
     * Records the pinch focus in the touched page's own coordinates so onScale can measure how far
     * the focus drifts; the page is chosen from the focus x alone.
     */
    @Override
    public final boolean onScaleBegin(float scaleFactor, float x, float y) {
        this.isTouching = true;
        this.isRelayouting = true;
        this.pivotX = x;
        this.pivotY = y;
        this.touchPage = this.getPageAt((int) x + -this.viewWidth / 2, 0);
        this.focusStart.set(x, y);
        this.view.getViewMatrixForPage(this.touchPage, this.scaleMatrix);
        MatrixUtils.unmapPoint(this.focusStart, this.scaleMatrix);
        return true;
    }

    /**
     * Zoom is clamped between the min and max zoom, and an unchanged value returns early without
     * relayout.
     */
    @Override
    public final boolean onScale(float scaleFactor, float x, float y) {
        this.isRelayouting = true;
        float newZoom = GeometryUtils.clamp(this.zoomScale * scaleFactor, this.minZoom, this.maxZoom);
        if(newZoom == this.zoomScale) {
            return true;
        } else {
            float zoomDelta = newZoom / this.zoomScale;
            this.zoomScale = newZoom;
            // Only page widths scale and the gaps stay fixed: content 2040 wide with three pages
            // and spacing 20 becomes (2040 - 40) * 1.5 + 40 = 3040 at a ratio of 1.5.
            this.contentWidth = (this.contentWidth - (float) (this.view.getPageCount() - 1) * this.spacing)
                    * zoomDelta + (float) (this.view.getPageCount() - 1) * this.spacing;
            this.contentHeight *= zoomDelta;
            // The difference between the current focus and the start focus, both in page
            // coordinates, is scaled back to view pixels and applied as an immediate scroll, with
            // y negated.
            this.scalePoint.set(x, y);
            this.view.getViewMatrixForPage(this.touchPage, this.scaleMatrix);
            MatrixUtils.unmapPoint(this.scalePoint, this.scaleMatrix);
            int dx = (int) MatrixUtils.scaleByMatrix(this.scalePoint.x - this.focusStart.x, this.scaleMatrix);
            int dy = (int) (-MatrixUtils.scaleByMatrix(this.scalePoint.y - this.focusStart.y, this.scaleMatrix));
            this.scroller.forceFinished(true);
            this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, dx, dy, 0);
            int pageCount = this.view.getChildCount();

            for(int i = 0; i < pageCount; ++i) {
                PageLayout page = this.view.getChildPageLayout(i);
                this.measurePage(page, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                this.layoutPage(page);
                page.updateRendering(false);
                ViewUtils.postInvalidateCompat(page);
            }

            return true;
        }
    }

    /**
     * Only the vertical position is snapped, and only when the content fits the view height: it is
     * recentered over 200 ms, or at once.
     */
    @Override
    public final void scrollToBounds(boolean animate) {
        float contentHeight = this.contentHeight;
        if(contentHeight <= (float) this.viewHeight) {
            int snaptoY = (this.viewHeight - (int) contentHeight) / 2;
            if(snaptoY != this.scrollOffsetY) {
                this.scroller.forceFinished(true);
                this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, 0, snaptoY - this.scrollOffsetY, animate ? 200 : 0);
                ViewUtils.postInvalidateCompat(this.view);
            }
        }
    }

    /**
     * Moves the rectangle, keeping its size, into the current page's height and the content's
     * width. A rectangle taller than the page is centered on it: 1000 high over an 800 page gets
     * top -100. Otherwise it is pulled up by its overflow below the page, but not beyond top 0.
     * Horizontally it is pulled left so its right edge meets contentWidth, or right so its left
     * edge is not negative.
     */
    @Override
    @NonNull
    public final RectF clampRect(@NonNull RectF toClamp) {
        RectF clampedRect = new RectF(toClamp);
        int pageIndex = this.getCurrentPage();
        float pageHeight = (float) this.getPageHeight(pageIndex);
        float dy;
        if(pageHeight < clampedRect.height()) {
            dy = -(clampedRect.top + (float) ((int) (clampedRect.height() - pageHeight) / 2));
        } else {
            dy = -Math.min(clampedRect.top, Math.max(clampedRect.bottom - pageHeight, 0.0F));
        }

        float dx;
        if(this.contentWidth < clampedRect.right) {
            dx = this.contentWidth - clampedRect.right;
        } else {
            dx = -Math.min(clampedRect.left, 0.0F);
        }

        clampedRect.top += dy;
        clampedRect.bottom += dy;
        clampedRect.left += dx;
        clampedRect.right += dx;
        return clampedRect;
    }
}
