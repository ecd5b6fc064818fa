/*
 * Shows one page per screen. Each page owns a vertical slot of view height plus spacing starting
 * at pageStarts, and the view scrolls from slot to slot. Inside the current page, zoomed content
 * moves by offsetX/offsetY through the scroller, while changing pages moves the whole view through
 * overScroller. onDown records whether the page already shows its top or bottom edge. canFling and
 * canScroll use those flags to decide whether a gesture pans the page or goes to the pager.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class SinglePageLayoutStrategy extends ScrollingPageController {

    /**
     * Top of each page's slot, e.g. view 1000 and spacing 20 give 0, 1020, 2040.
     */
    private int[]   pageStarts;
    private boolean canScrollDown = false;
    private boolean canScrollUp;

    public SinglePageLayoutStrategy(@NonNull DocumentView pager,
                                    int viewWidth,
                                    int viewHeight,
                                    float minZoomLevel,
                                    float maxZoomLevel,
                                    int pageSpacing) {
        super(pager, viewWidth, viewHeight, minZoomLevel, maxZoomLevel, pageSpacing);
        final int pageCount = this.document.getPageCount();
        this.pageStarts = new int[pageCount];
        // Requires at least one page, as an empty array fails this store.
        this.pageStarts[0] = 0;
        for (int i = 1; i < pageCount; ++i) {
            this.pageStarts[i] =
                    this.pageStarts[i - 1] + viewHeight + pageSpacing;
        }
        setCurrentPage(this.currentPage);
    }

    @Override
    public int getPageViewY(@IntRange(from = 0) final int pageIndex) {
        int offset;
        final int pageHeight = (int) (this.pageSizes.get(pageIndex).height * this.baseZoom);
        // The current page uses the live offsetY. Later pages, or all pages while no page is
        // current, are centred, or top-aligned when taller than the view. For example, view 1000
        // and page 800 give offset 100; page 1200 gives 0 here but -200 before the current page.
        if (pageIndex >= this.currentPage || this.currentPage == -1) {
            if (pageIndex == this.currentPage) {
                offset = this.offsetY;
            } else {
                offset = Math.max((this.viewHeight - pageHeight) / 2, 0);
            }
        } else {
            // Pages before the current one are centered, or bottom-aligned if taller than the view.
            if (this.viewHeight > pageHeight) {
                offset = (this.viewHeight - pageHeight) / 2;
            } else {
                offset = this.viewHeight - pageHeight;
            }
        }
        return this.pageStarts[pageIndex] + offset;
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) final int pageIndex) {
        return 0;
    }

    @Override
    public int getPageTop(@IntRange(from = 0) final int pageIndex) {
        return this.pageStarts[pageIndex];
    }

    @Override
    public int getMaxScrollX() {
        // The pager itself never scrolls horizontally.
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        final int pageCount = this.document.getPageCount();
        // The last slot's top is as far as the pager scrolls.
        return this.pageStarts[pageCount - 1];
    }

    @Override
    public int getPageAt(final int scrollX, final int scrollY) {
        int pageTouched = this.currentPage;
        // The slot holding the view's vertical middle wins, e.g. y 1500 with starts 0, 1020, 2040
        // gives page 1. A y past every earlier slot falls to the last page.
        final int y = scrollY + this.viewHeight / 2;
        final int count = this.pageStarts.length;
        for (int i = 0; i < count; ++i) {
            if (i == count - 1) {
                pageTouched = i;
                break;
            }
            if (this.pageStarts[i] <= y && y < this.pageStarts[i + 1]) {
                pageTouched = i;
                break;
            }
        }
        return pageTouched;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        this.scroller.forceFinished(true);
        // Up is allowed when the page top is at or below the view top. Down is allowed when the
        // zoomed bottom is at or above the view bottom, e.g. height 800 at zoom 1.5 is 1200, so
        // offsetY -200 ends at 1000 in a 1000 px view.
        this.canScrollUp = this.offsetY >= 0;
        this.canScrollDown =
                (int) (this.pageSizes.get(this.currentPage).height * this.zoom) + this.offsetY <=
                        this.viewHeight;
        return true;
    }

    @Override
    public boolean canFling(int dx, int dy) {
        boolean fastFling;
        // A gesture pushing past an edge that is already visible counts as fast and can leave the
        // page.
        if ((this.canScrollUp && dy < 0) || (this.canScrollDown && dy > 0)) {
            fastFling = true;
        } else {
            fastFling = false;
        }
        // Pans inside the page unless the gesture is fast or the page is out of bounds. Even then
        // it pans if snapToCurrentPage returns false. Short-circuit evaluation calls
        // snapToCurrentPage only when the first test fails.
        if ((!fastFling && this.inBounds) || !snapToCurrentPage()) {
            // Scroll inside the current page.
            final int contentHeight =
                    (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
            final int contentWidth =
                    (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
            // Don't scroll along an axis where the page fits into the view.
            if (contentHeight < this.viewHeight) {
                dy = 0;
            }
            if (contentWidth < this.viewWidth) {
                dx = 0;
            }
            this.scroller.startScroll(this.offsetX, this.offsetY,
                    -dx, -dy, 0);
        } else {
            // Scroll the pager itself.
            this.overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(),
                    dx, dy, 0);
        }
        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }

    @Override
    public boolean canScroll(final int dx, final int dy) {
        // No scrolling while a pinch is active.
        if (this.scaling) {
            return false;
        }
        boolean fastScroll;
        if ((this.canScrollUp && dy < 0) || (this.canScrollDown && dy > 0)) {
            fastScroll = true;
        } else {
            fastScroll = false;
        }
        if ((!fastScroll && this.inBounds) || !snapToCurrentPage()) {
            // Fling inside this page.
            this.scroller.forceFinished(true);
            final int contentHeight =
                    (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
            final int contentWidth =
                    (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
            final int dyTemp;
            final int dxTemp;
            if (contentHeight < this.viewHeight) {
                dyTemp = 0;
            } else {
                dyTemp = dy;
            }
            if (contentWidth < this.viewWidth) {
                dxTemp = 0;
            } else {
                dxTemp = dx;
            }
            // The fling bounds allow 200 px of overscroll beyond each end of the page's offset
            // range.
            this.scroller.fling(this.offsetX, this.offsetY, -dxTemp / 1, -dyTemp / 1,
                    getMinOffsetX() - 200, getMaxOffsetX() + 200,
                    getMinOffsetY() - 200, getMaxOffsetY() + 200);
        } else {
            // Scroll to another page.
            final int pageCount = this.document.getPageCount();
            // Moves one page in dy's direction from the page under the last scroll position, and
            // dy 0 stays on that page. For example, index 2 of 3 pages with dy > 0 gives 3,
            // clamped to 2.
            final int newPage =
                    getPageAt(this.lastScrollX, this.lastScrollY) + (int) Math.signum(dy);
            final int targetPage = GeometryUtils.clamp(newPage, 0, pageCount - 1);
            // Distance from the current pager scroll to the target slot's top, covered over 200
            // ms.
            final int scrollOffset = this.pageStarts[targetPage] -
                    this.view.getScrollY();

            this.overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(),
                    0, scrollOffset, 200);
        }
        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }
}
