/*
 * Shared geometry and gesture handling for document layouts that move all pages together by one
 * scroll offset and one zoom factor. The subclass supplies page positions through getPageViewX/Y
 * and the scroll bounds, and page sizes are the stored sizes times zoomScale. Gestures and jumps
 * start either the Scroller or the PageAnimator. computeScroll copies the Scroller's position into
 * scrollOffsetX/Y and then re-lays out every child page, while the PageAnimator zooms between
 * rectangles. The flags isRelayouting and flingAborted are set by onDown, onScaleEnd and the
 * subclasses' scale callbacks and cleared by onScrollEnd, and they decide whether computeScroll
 * clamps the offset to bounds.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public abstract class BaseScrollStrategy extends FittedPageController {
    /**
     * Current content extent in pixels at zoomScale; the base fields hold the extent at base zoom,
     * which onScaleEnd restores when the zoom snaps back to base.
     */
    protected float contentWidth;
    protected float contentHeight;
    protected float baseContentWidth;
    protected float baseContentHeight;
    protected PageAnimator zoomAnimator;
    protected Scroller scroller;
    /**
     * Offset added to every page position, so scrolling moves all pages at once; computeScroll
     * keeps it in step with the scroller.
     */
    protected int scrollOffsetX;
    protected int scrollOffsetY;
    protected float pivotX;
    protected float pivotY;
    protected float zoomScale = 1f;
    protected int currentPage = 0;
    protected int touchPage = 0;
    protected boolean isTouching;
    /**
     * True while a zoom gesture or its follow-up is settling; computeScroll then skips clamping
     * unless zoom is at or above base zoom and onDown has aborted the fling, and isSnapPending
     * reports it.
     */
    protected boolean isRelayouting = false;
    /**
     * Set by onDown and cleared by onScrollEnd; while it is true, onScaleEnd leaves isRelayouting
     * set.
     */
    protected boolean flingAborted = false;

    public BaseScrollStrategy(
            DocumentView view, int viewWidth, int viewHeight, float baseZoom, float minZoom, int spacing) {
        super(view, viewWidth, viewHeight, baseZoom, minZoom, spacing);
        this.zoomAnimator = new PageAnimator(view, this);
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
        this.zoomScale = 1f;
        if(currentPage == -1) {
            currentPage = 0;
        }
    }

    protected abstract int getMinScrollX();

    protected abstract int getMinScrollY();

    /**
     * Sizes the page to its stored size times zoomScale, truncated to whole pixels, with the
     * caller's measure modes.
     */
    @Override
    public final void measurePage(@NonNull PageLayout page, int modeX, int modeY) {
        int pageIndex = page.getState().pageIndex;
        int width = getPageWidth(pageIndex);
        int height = getPageHeight(pageIndex);
        page.measure(View.MeasureSpec.makeMeasureSpec(width, modeX), View.MeasureSpec.makeMeasureSpec(height, modeY));
    }

    /**
     * Places the page at the subclass's view position, which already includes the scroll offset,
     * with the same zoomed size measurePage uses, so both must run at the same zoomScale.
     */
    @Override
    public final void layoutPage(@NonNull PageLayout page) {
        int pageIndex = page.getState().pageIndex;
        int x = getPageViewX(pageIndex);
        int y = getPageViewY(pageIndex);
        int width = this.getPageWidth(pageIndex);
        int height = this.getPageHeight(pageIndex);
        page.layout(x, y, x + width, y + height);
    }

    public final int getPageWidth(@IntRange(from = 0) int page) {
        return (int) (this.pageSizes.get(page).width * this.zoomScale);
    }

    @Override
    public final int getPageHeight(@IntRange(from = 0) int page) {
        return (int) (this.pageSizes.get(page).height * this.zoomScale);
    }

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public final Size getPageSize(@IntRange(from = 0) int page) {
        return this.pageSizes.get(page);
    }

    @Override
    public final float getZoomForPage(@IntRange(from = 0) int page) {
        return this.zoomScale;
    }

    /**
     * Touch-down stops any running scroll at once and marks the fling aborted, which lets
     * computeScroll clamp again at or above base zoom.
     */
    @Override
    public final boolean onDown() {
        this.isTouching = false;
        this.flingAborted = true;
        this.scroller.forceFinished(true);
        return true;
    }

    /**
     * Only a finished scroll clears both flags; a false argument leaves them for a later call.
     */
    @Override
    public final void onScrollEnd(boolean scroll) {
        if(scroll) {
            this.isRelayouting = false;
            this.flingAborted = false;
        }
    }

    /**
     * At base zoom only, converts the tap to page-local pixels and zooms to the rectangle the page
     * layout suggests there. getPageAt receives the tap shifted by half the view because the
     * subclasses add that half back. Returns false when there is no layout, no rectangle or a
     * non-base zoom, leaving the subclass to handle the tap.
     */
    @Override
    public boolean onDoubleTap(int x, int y) {
        int pivotX = x + -this.viewWidth / 2;
        int pivotY = y + -this.viewHeight / 2;
        int page = this.getPageAt(pivotX, pivotY);

        PageLayout layout = this.view.getPageLayout(page);
        if(layout != null) {
            page = layout.getState().pageIndex;

            if(this.zoomScale == this.baseZoom) {
                pivotX = x + this.view.getScrollX() - this.getPageViewX(page);
                pivotY = y + this.view.getScrollY() - this.getPageViewY(page);

                RectF rectToZoom = layout.getZoomRect(pivotX, pivotY);
                if(rectToZoom != null) {
                    scrollToRectInPage(rectToZoom, page);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the scroller's current position into the scroll offsets, updates the current page
     * from the page at the view center, and re-lays out every child. Returns false once the
     * scroller has finished, and in that case nothing is moved.
     */
    @Override
    public final boolean computeScroll() {
        this.view.beforeComputeScroll();

        boolean inBounds = true;
        inBounds = inBounds && this.scroller.computeScrollOffset();
        if(inBounds) {
            // While a zoom below the base zoom is settling, the scroller is followed without clamping.
            if(!this.isRelayouting || (this.zoomScale >= this.baseZoom && this.flingAborted)) {
                this.scrollOffsetX = GeometryUtils.clamp(this.scroller.getCurrX(), this.getMinScrollX(),
                                                         this.getMaxScrollX());
                this.scrollOffsetY = GeometryUtils.clamp(this.scroller.getCurrY(), this.getMinScrollY(),
                                                         this.getMaxScrollY());
            } else {
                this.scrollOffsetX = this.scroller.getCurrX();
                this.scrollOffsetY = this.scroller.getCurrY();
            }

            // A page change is reported only at or above base zoom, so zooming out below base does
            // not switch pages.
            int page = this.getPageAt(0, 0);
            if(page != this.currentPage && this.zoomScale >= this.baseZoom) {
                this.view.onPageChanged(page);
                this.currentPage = this.getPageAt(0, 0);
            }
            int pageCount = this.view.getChildCount();
            for(int i = 0; i < pageCount; ++i) {
                PageLayout page1 = this.view.getChildPageLayout(i);
                this.layoutPage(page1);
            }
        }
        return inBounds;
    }

    /**
     * Animates only for nearby pages: from page 3, pages 1 to 5 are scrolled to over time, while
     * page 6 is jumped to directly.
     */
    @Override
    public final void goToPage(@IntRange(from = 0) int page) {
        boolean animate = Math.abs(page - this.currentPage) <= 2;
        this.scrollToPage(page, animate);
    }

    /**
     * A zoom within 0.1 of base zoom snaps exactly to it, so 0.95 becomes 1.0 when base is 1.0,
     * and the stored base content size replaces the scaled one.
     */
    @Override
    public final void onScaleEnd(float scaleFactor) {
        if(Math.abs(this.zoomScale - this.baseZoom) < 0.1) {
            this.zoomScale = this.baseZoom;
            this.contentWidth = this.baseContentWidth;
            this.contentHeight = this.baseContentHeight;
        }

        // Every child is measured, laid out and rendered again at the final zoom, passing true to
        // updateRendering where the subclass onScale passes false.
        int pageCount = this.view.getChildCount();
        for(int i = 0; i < pageCount; ++i) {
            PageLayout page = this.view.getChildPageLayout(i);
            this.measurePage(page, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            this.layoutPage(page);
            page.updateRendering(true);
            ViewUtils.postInvalidateCompat(page);
        }

        // Below the base zoom, replay a double tap at the pivot to zoom back.
        if(this.zoomScale < this.baseZoom) {

            this.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseScrollStrategy.this.onDoubleTap((int) BaseScrollStrategy.this.pivotX,
                                                        (int) BaseScrollStrategy.this.pivotY);
                }
            }, 50L);
            // Keeps computeScroll from clamping until the delayed zoom-back has run.
            this.isRelayouting = true;
        } else if(!this.flingAborted) {
            this.isRelayouting = false;
        }
    }

    /**
     * Starts a scroll by the negated velocity plus half the view size, lasting minSpeed
     * milliseconds, and schedules a redraw so computeScroll drives it.
     */
    @Override
    public final void fling(int velocityX, int velocityY, int minSpeed) {
        this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, -velocityX + this.viewWidth / 2, -velocityY
                + this.viewHeight / 2, minSpeed);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * The scale is relative: a scale of 2 at zoom 1.5 asks zoomAt for zoom 3.
     */
    @Override
    public final void animateZoom(int pivotX, int pivotY, @IntRange(from = 0) int page, float scale, long duration) {
        this.zoomAt(pivotX, pivotY, page, this.zoomScale * scale, duration);
    }

    @Override
    protected final void animateZoomWithDuration(final int pivotX, final int pivotY,
                                                 @IntRange(from = 0) final int page, final float scale,
                                                 final long duration, long startDelay) {
        // A different page is jumped to first, and the caller's delay is kept so the jump can
        // settle; on the current page the zoom starts without delay.
        if(page != this.currentPage) {
            this.scrollToPage(page, false);
        } else {
            startDelay = 0L;
        }

        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                PointF pivotPoint = new PointF((float) pivotX, (float) pivotY);
                MatrixUtils.mapPoint(pivotPoint, BaseScrollStrategy.this.getPageMatrix(page, null));

                // The target viewport is the view shrunk by the zoom ratio around the mapped
                // pivot: at zoom 1, scale 2 and a 1000 by 800 view, it is 500 by 400 centered on
                // the pivot. Integer halving drops odd pixels.
                float newZoom = scale;
                float deltaZoom = newZoom / BaseScrollStrategy.this.zoomScale;
                int cropWidth = (int) ((float) BaseScrollStrategy.this.viewWidth / deltaZoom);
                int cropHeight = (int) ((float) BaseScrollStrategy.this.viewHeight / deltaZoom);
                RectF targetRect = new RectF(pivotPoint.x - (float) (cropWidth / 2),
                                             pivotPoint.y - (float) (cropHeight / 2), pivotPoint.x + (float) (cropWidth
                        / 2), pivotPoint.y + (float) (cropHeight / 2));
                BaseScrollStrategy.this.animateRect(targetRect, page, duration);
            }
        }, startDelay);
    }

    @Override
    public final void animateToRect(@NonNull final RectF pageRect, @IntRange(from = 0) final int page,
                                    final long duration) {
        // Jumping to another page adds a 500 ms wait before the zoom, and the rectangle is mapped
        // to view coordinates only inside the posted task, after the jump.
        int delay = 0;
        if(page != this.currentPage) {
            this.scrollToPage(page, false);
            delay = 500;
        }

        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF newViewport = new RectF();
                MatrixUtils.mapRectTo(pageRect, newViewport, BaseScrollStrategy.this.getPageMatrix(page, null));
                BaseScrollStrategy.this.animateRect(newViewport, page, duration);
            }
        }, (long) delay);
    }

    /**
     * Zero-width rectangles are ignored. The rectangle is shifted by the page's view position and
     * then limited to a box. That box runs from the smaller of the page origin and 0 to the larger
     * of the page size and the view size. The result is zoomed to from the full view, starting at
     * the current zoom.
     */
    @Override
    protected final void animateRect(@NonNull RectF viewportRect, @IntRange(from = 0) int page, long duration) {
        if(viewportRect.width() != 0.0F) {
            int pageX = this.getPageViewX(page);
            int pageY = this.getPageViewY(page);

            RectF startRect = new RectF(0.0F, 0.0F, this.viewWidth, this.viewHeight);
            viewportRect.left += (float) pageX;
            viewportRect.right += (float) pageX;
            viewportRect.top += (float) pageY;
            viewportRect.bottom += (float) pageY;

            int leftClamp = Math.min(this.getPageViewX(page), 0);
            int topClamp = Math.min(this.getPageViewY(page), 0);
            int rightClamp = Math.max(this.getPageWidth(page), this.viewWidth);
            int bottomClamp = Math.max(this.getPageHeight(page), this.viewHeight);
            RectUtils.constrainToBounds(viewportRect, new RectF(leftClamp, topClamp, rightClamp, bottomClamp));

            this.zoomAnimator.zoomToRect(startRect, viewportRect, this.zoomScale, duration);
        }
    }

    /**
     * Like animateRect, but the rectangle is shifted by the scroll offsets instead of a page
     * position, is not limited, and is applied with zero duration.
     */
    @Override
    protected final void jumpToRect(@NonNull RectF viewRect) {
        if(viewRect.width() != 0.0F) {
            int pageX = this.scrollOffsetX;
            int pageY = this.scrollOffsetY;
            RectF startRect = new RectF(0.0F, 0.0F, this.viewWidth, this.viewHeight);
            viewRect.left += (float) pageX;
            viewRect.right += (float) pageX;
            viewRect.top += (float) pageY;
            viewRect.bottom += (float) pageY;
            this.zoomAnimator.zoomToRect(startRect, viewRect, this.zoomScale, 0L);
        }
    }

    /**
     * The target zoom makes the rectangle fill the view width: a 250 pixel wide rectangle in a
     * 1000 pixel view at zoom 1 gives zoom 4. The rectangle is moved into view coordinates by
     * adding the page position and subtracting the view's scroll, and computePivot picks the zoom
     * pivot on each axis.
     */
    @Override
    protected final void scrollToRectInPage(@NonNull RectF rectToZoom, @IntRange(from = 0) int pageIndex) {
        float rectWidth = rectToZoom.width();
        float targetZoom = (float) this.viewWidth * this.zoomScale / rectWidth;
        int viewRectLeft = (int) rectToZoom.left + this.getPageViewX(pageIndex) - this.view.getScrollX();
        int viewRectRight = (int) rectToZoom.right + this.getPageViewX(pageIndex) - this.view.getScrollX();
        int horOffset = PageAnimator.computePivot(viewRectLeft, viewRectRight, 0, this.viewWidth);
        int viewRectTop = (int) rectToZoom.top + this.getPageViewY(pageIndex) - this.view.getScrollY();
        int viewRectBottom = (int) rectToZoom.bottom + this.getPageViewY(pageIndex) - this.view.getScrollY();
        int verOffset = PageAnimator.computePivot(viewRectTop, viewRectBottom, 0, this.viewHeight);
        this.zoomAnimator.startZoom(horOffset, verOffset, this.zoomScale, targetZoom);
    }

    @Override
    public final boolean isSnapPending() {
        return this.isRelayouting;
    }

    @Override
    public final void snapAfterScroll() {
        this.scrollToBounds(true);
    }

    /**
     * The content origin relative to the viewport is the view scroll minus the scroll offset, and
     * the rectangle is sized to the view.
     */
    @Override
    @NonNull
    public final RectF getContentRect() {
        RectF contentRect = new RectF();
        contentRect.left = (float) (this.view.getScrollX() - this.scrollOffsetX);
        contentRect.top = (float) (this.view.getScrollY() - this.scrollOffsetY);
        contentRect.right = contentRect.left + (float) this.viewWidth;
        contentRect.bottom = contentRect.top + (float) this.viewHeight;
        return contentRect;
    }

    /**
     * Rebuilds the saved viewport as the view size divided by the saved zoom, placed around the
     * saved center after it is mapped through the page matrix. The subclass clampRect keeps it in
     * bounds before it is applied without animation.
     */
    @Override
    public final void restoreViewport(@NonNull ViewportState state) {
        PointF c = RectUtils.getCenter(state.pageRect);
        MatrixUtils.mapPoint(c, this.getPageMatrix(state.pageIndex, null));
        int cropWidth = (int) ((float) this.viewWidth / state.zoom);
        int cropHeight = (int) ((float) this.viewHeight / state.zoom);
        RectF viewRect = new RectF(c.x - (float) (cropWidth / 2), c.y - (float) (cropHeight / 2),
                                   c.x + (float) (cropWidth / 2), c.y + (float) (cropHeight / 2));
        this.jumpToRect(this.clampRect(viewRect));
    }
}
