/*
 * Places pages in fixed horizontal slots one view width plus spacing apart and shows one page at a
 * time. The current page follows the inherited offsetX pan, while the other pages sit in their
 * slots. onDown records whether the current page touches either view edge. The drag and fling
 * handlers then either pan within the page through scroller or move the view itself through
 * overScroller toward a neighboring slot.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;

public final class PagedHorizontalStrategy extends ScrollingPageController {
    /**
     * Slot start of each page: with width 1000 and spacing 20, the slots start at 0, 1020 and
     * 2040.
     */
    private int[] pageOffsets;
    private boolean atLeftEdge = false;
    private boolean atRightEdge = false;

    public PagedHorizontalStrategy(DocumentView view, int width, int height, float baseZoom, float minZoom,
                                   int spacing) {
        super(view, width, height, baseZoom, minZoom, spacing);
        int pageCount = document.getPageCount();
        this.pageOffsets = new int[pageCount];
        this.pageOffsets[0] = 0;

        for(int pageIndex = 1; pageIndex < pageCount; ++pageIndex) {
            this.pageOffsets[pageIndex] = this.pageOffsets[pageIndex - 1] + width + spacing;
        }

        this.setCurrentPage(this.currentPage);
    }

    /**
     * Pages before the current one are centered when narrower than the view and otherwise
     * right-aligned in their slot. Pages after it are centered or left-aligned, and the current
     * page follows the pan offset. Widths use base zoom.
     */
    @Override
    public final int getPageViewX(@IntRange(from = 0) int page) {
        int clampedPadding = 0;
        int pageWidth = (int) (this.pageSizes.get(page).width * this.baseZoom);
        if(page < this.currentPage && this.currentPage != -1) {
            if(this.viewWidth > pageWidth) {
                clampedPadding = (this.viewWidth - pageWidth) / 2;
            } else {
                clampedPadding = this.viewWidth - pageWidth;
            }
        } else if(page == this.currentPage) {
            clampedPadding = this.offsetX;
        } else {
            clampedPadding = Math.max((this.viewWidth - pageWidth) / 2, 0);
        }

        return this.pageOffsets[page] + clampedPadding;
    }

    @Override
    public final int getPageLeft(@IntRange(from = 0) int page) {
        return this.pageOffsets[page];
    }

    @Override
    public final int getPageTop(@IntRange(from = 0) int page) {
        return 0;
    }

    @Override
    public final int getMaxScrollX() {
        return this.pageOffsets[this.document.getPageCount() - 1];
    }

    @Override
    public final int getMaxScrollY() {
        return 0;
    }

    /**
     * Half the view width is added to the pivot, and the page whose slot contains it is returned;
     * a pivot outside every earlier slot yields the last page.
     */
    @Override
    public final int getPageAt(int pivotX, int pivotY) {
        pivotX += this.viewWidth / 2;
        int page = this.currentPage;
        int count = this.pageOffsets.length;

        for(int i = 0; i < count; ++i) {
            if(i == count - 1) {
                page = i;
            } else if(this.pageOffsets[i] <= pivotX && pivotX < this.pageOffsets[i + 1]) {
                page = i;
                break;
            }
        }

        return page;
    }

    /**
     * The edge flags use the current page's zoomed width: the page touches the left edge when its
     * offset is 0 or more, and the right edge when offset plus width fits the view.
     */
    @Override
    public final boolean onDown() {
        super.onDown();
        this.scroller.forceFinished(true);
        this.atLeftEdge = this.offsetX >= 0;
        this.atRightEdge = (int) (this.pageSizes.get(this.currentPage).width * this.zoom) + this.offsetX <= this.viewWidth;
        return true;
    }

    /**
     * A negative delta at the left edge or a positive one at the right edge counts as a swipe. The
     * page is panned when the delta is not a swipe and the page is in bounds, or when
     * snapToCurrentPage returns false; axes where the page is smaller than the view are zeroed.
     * Otherwise the view itself scrolls by the raw delta, in the opposite sense to the page
     * offset.
     */
    @Override
    public final boolean canFling(int velocityX, int velocityY) {
        boolean swipe = this.atLeftEdge && velocityX < 0 || this.atRightEdge && velocityX > 0;
        if(!swipe && this.inBounds || !this.snapToCurrentPage()) {
            int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
            int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
            if(pageHeight < this.viewHeight) {
                velocityY = 0;
            }

            if(pageWidth < this.viewWidth) {
                velocityX = 0;
            }

            this.scroller.startScroll(this.offsetX, this.offsetY, -velocityX, -velocityY, 0);
        } else {
            this.overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(), velocityX, velocityY, 0);
        }

        ViewUtils.postInvalidateCompat(this.view);
        return true;
    }

    /**
     * Ignored while scaling. A non-swipe flings the pan offset with 200 pixels of overscroll. A
     * swipe scrolls the view over 200 ms to the next or previous slot, by the delta's sign, from
     * the page under the last scroll position, clamped to the first and last page: from page 2, a
     * positive velocity targets page 3.
     */
    @Override
    public final boolean canScroll(int velocityX, int velocityY) {
        if(this.scaling) {
            return false;
        } else {
            boolean swipe = this.atLeftEdge && velocityX < 0 || this.atRightEdge && velocityX > 0;
            if(!swipe && this.inBounds || !this.snapToCurrentPage()) {
                this.scroller.forceFinished(true);
                int pageWidth = (int) (this.pageSizes.get(this.currentPage).width * this.zoom);
                int pageHeight = (int) (this.pageSizes.get(this.currentPage).height * this.zoom);
                if(pageHeight < this.viewHeight) {
                    velocityY = 0;
                }

                if(pageWidth < this.viewWidth) {
                    velocityX = 0;
                }

                this.scroller.fling(this.offsetX, this.offsetY, -velocityX, -velocityY, this.getMinOffsetX() - 200, this
                        .getMaxOffsetX() + 200, this.getMinOffsetY() - 200, this.getMaxOffsetY() + 200);
            } else {
                int nextPage = this.getPageAt(this.lastScrollX, this.lastScrollY) + (int) Math.signum(velocityX);
                nextPage = GeometryUtils.clamp(nextPage, 0, this.document.getPageCount() - 1);
                int offsetX = this.pageOffsets[nextPage] - this.view.getScrollX();
                this.overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(), offsetX, 0, 200);
            }

            ViewUtils.postInvalidateCompat(this.view);
            return true;
        }
    }
}
