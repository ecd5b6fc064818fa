/*
 * Shows one page at a time: only the current page has its own zoom and an offset inside the view,
 * while every other page is drawn at base zoom and centred. Two scrollers split the motion.
 * overScroller moves the view's own scroll position onto a page's origin, and scroller moves
 * offsetX/offsetY of the current page for panning, flinging and pinching. computeScroll is called
 * each frame: it first runs overScroller; once the view rests on a page origin it either adopts
 * that page through setCurrentPage, which resets zoom, or steps scroller and re-lays out the
 * current page. Zooms to rectangles go through PageAnimator, and any page switch happens before a
 * delayed zoom so that the new page's size is already in effect.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

abstract class ScrollingPageController extends FittedPageController {

    /**
     * Moves view.getScrollX/Y toward a page origin; computeScroll clamps each of its positions to
     * 0..getMaxScrollX/Y before scrolling the view.
     */
    OverScroller overScroller;
    /**
     * Carries offsetX/offsetY as its x/y; computeScroll copies its current position into the
     * offsets only while inBounds is true.
     */
    Scroller scroller;

    /**
     * The page that was current before the last setCurrentPage; it is re-measured after the switch
     * so it takes its base-zoom size again.
     */
    private int previousPage = 0;
    /**
     * The only page whose size uses zoom and whose position uses offsetX/offsetY; getPageWidth,
     * getPageHeight and getPageViewX/Y give every other page base-zoom values.
     */
    int currentPage = 0;
    float zoom;
    /**
     * Pixel position of the current page's top-left corner relative to its page origin; it is
     * negative when the zoomed page is larger than the view and has been panned.
     */
    int offsetY, offsetX;
    int lastScrollX, lastScrollY;
    /**
     * Set in onScaleBegin and cleared again by the next onDown.
     */
    boolean scaling;
    // This is for monitoring if we are interacting with the view,
    // then we do not want to animate the bounds.
    private boolean userScrolling = false;
    /**
     * True while a pinch runs on a page that sits at its origin; computeScroll then applies
     * scroller positions unclamped, and scrollToBounds starts no centring scroll. onScaleEnd
     * clears it, and onScrollEnd clears it when no page animation runs.
     */
    private boolean pendingSnap = false;
    // If true, the view is in bounds of a page, meaning that both X and Y axes are snapped
    // at the same time. If false, the view is not inside a page, and should animate.
    boolean inBounds = true;

    /**
     * Pinch focus at the start of a scale, converted to page coordinates so that each onScale can
     * measure how far the same page point has drifted.
     */
    private final PointF focusStart = new PointF();
    private final PointF focusCurrent = new PointF();
    /**
     * Reused buffer for the view matrix so that onScaleBegin and onScale do not allocate one on
     * each event.
     */
    private final Matrix matrix = new Matrix();
    private PageAnimator pageAnimator;

    /**
     * FittedPageController passes a base zoom of 1.0, so pageSizes already fit the view; both
     * scrollers use a linear interpolator, so positions advance at a constant speed.
     */
    ScrollingPageController(DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom, int spacing) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, spacing);
        Context context = view.getContext();

        overScroller = new OverScroller(context, new LinearInterpolator());
        scroller = new Scroller(context, new LinearInterpolator());
        pageAnimator = new PageAnimator(view, this);
    }

    // -----------------------------------------------------------------------------------------
    // region PageController implementation
    // -----------------------------------------------------------------------------------------

    public void measurePage(@NonNull PageLayout page, int widthSpec, int heightSpec) {
        // The size is the view-fitted page size times the page's zoom; widthSpec and heightSpec
        // are the measure modes, and the callers in this class pass EXACTLY.
        int pageIndex = page.getState().pageIndex;
        int width = getPageWidth(pageIndex);
        int height = getPageHeight(pageIndex);

        page.measure(View.MeasureSpec.makeMeasureSpec(width, widthSpec), View.MeasureSpec.makeMeasureSpec(height, heightSpec));
    }

    public void layoutPage(@NonNull PageLayout page) {
        int pageIndex = page.getState().pageIndex;

        // The page is placed at its page origin plus its local offset, with the size measurePage
        // gives it.
        int left = getPageViewX(pageIndex);
        int top = getPageViewY(pageIndex);
        page.layout(left, top, left + getPageWidth(pageIndex), top + getPageHeight(pageIndex));
    }

    /**
     * The result is truncated to int. Example: a fitted height of 1000 at zoom 2.5 gives 2500 for
     * the current page, while any other page gets 1000 times baseZoom.
     */
    public int getPageHeight(@IntRange(from = 0) int pageIndex) {
        if (pageIndex == currentPage) {
            return (int) (pageSizes.get(pageIndex).height * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).height * baseZoom);
        }
    }

    public int getPageWidth(@IntRange(from = 0) int pageIndex) {
        if (pageIndex == currentPage) {
            return (int) (pageSizes.get(pageIndex).width * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).width * baseZoom);
        }
    }

    @Override
    public void goToPage(@IntRange(from = 0) int pageIndex) {
        // We only want to animate if it is close.
        boolean shouldAnimate = Math.abs(pageIndex - currentPage) <= 2;
        scrollToPage(pageIndex, shouldAnimate);
    }

    public void scrollToPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        // The target becomes current first, so its size and offsets are reset to base before its
        // origin is used. If the view is away from that origin, overScroller moves there, clamped
        // to the scroll range, over 200 ms or at once; if it is already there, snapToPage centres
        // the page.
        setCurrentPage(pageIndex);
        if (!scrollPageIntoPlace(pageIndex, false, true)) {
            int currentX = view.getScrollX();
            int currentY = view.getScrollY();
            int endX = GeometryUtils.clamp(getPageLeft(pageIndex), 0, getMaxScrollX());
            int endY = GeometryUtils.clamp(getPageTop(pageIndex), 0, getMaxScrollY());

            overScroller.startScroll(currentX,
                    currentY,
                    endX - currentX,
                    endY - currentY,
                    animated ? 200 : 0);
            ViewUtils.postInvalidateCompat(view);
        } else {
            snapToPage(true, true);
        }
    }

    @IntRange(from = -1)
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageViewX(@IntRange(from = 0) int pageIndex) {
        float width = pageSizes.get(pageIndex).width;
        final int localX;
        if (pageIndex == currentPage) {
            localX = offsetX;
        } else {
            // Other pages are centred at base zoom, with 0 used when the page is wider than the
            // view. Example: viewWidth 1080 and fitted width 800 at base zoom 1 give localX 140.
            localX = (int) Math.max((viewWidth - width * baseZoom) / 2, 0.0f);
        }
        return getPageLeft(pageIndex) + localX;
    }

    public int getPageViewY(@IntRange(from = 0) int pageIndex) {
        float height = pageSizes.get(pageIndex).height;
        final int localY;
        if (pageIndex == currentPage) {
            localY = offsetY;
        } else {
            localY = (int) Math.max((viewHeight - height * baseZoom) / 2, 0.0f);
        }
        return getPageTop(pageIndex) + localY;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0) int pageIndex) {
        // Returns the view-fitted size, scaled neither by zoom nor by baseZoom.
        return pageSizes.get(pageIndex);
    }

    /**
     * Only the current page reports the live zoom; every other page reports baseZoom.
     */
    @Override
    public float getZoomForPage(@IntRange(from = 0) int pageIndex) {
        if (currentPage == pageIndex) {
            return zoom;
        } else {
            return baseZoom;
        }
    }

    /**
     * Stops any page scroll so a touch halts it at once; userScrolling then blocks scrollToBounds
     * until onScrollEnd(true) arrives.
     */
    public boolean onDown() {
        scaling = false;
        userScrolling = true;

        overScroller.forceFinished(true);
        lastScrollX = view.getScrollX();
        lastScrollY = view.getScrollY();

        return true;
    }

    public void onScrollEnd(boolean scrollStopped) {
        if (scrollStopped) {
            // pendingSnap is kept while pageAnimator is still running, so the snap logic does not
            // fight an animation in progress.
            if (!pageAnimator.running) {
                pendingSnap = false;
            }
            userScrolling = false;
        }
    }

    /**
     * Has three outcomes: follow a link under the tap, zoom back to base zoom, or zoom in by 2.5
     * times. It is refused while the view sits between pages.
     */
    public boolean onDoubleTap(int x, int y) {
        // Is only allowed when we are totally in bounds of pages.
        if (!inBounds) {
            return false;
        }

        userScrolling = false;
        PageLayout pageLayout = view.getPageLayout(currentPage);
        // If we have links on the page, we should go to them.
        if (pageLayout != null && zoom == baseZoom) {
            // The tap is turned into page-layout pixels by adding the view scroll and subtracting
            // where the current page is drawn.
            RectF selectedLink = pageLayout.getLinkRectAt(view.getScrollX() + x - getPageViewX(currentPage),
                    view.getScrollY() + y - getPageViewY(currentPage));

            if (selectedLink != null) {
                scrollToRectInPage(selectedLink, currentPage);
                return true;
            }
        }

        // Zoom-out branch: the bounds of the page at base size, centred in the view, and the
        // zoomed page's current extent are given to PageAnimator.computePivot to get the pivot for
        // zooming back to baseZoom.
        if (zoom != baseZoom) {
            float width, height;
            width = pageSizes.get(currentPage).width;
            height = pageSizes.get(currentPage).height;

            int offsetX = (int) (this.offsetX);
            int offsetY = (int) (this.offsetY);

            float minX, minY;
            int maxX, maxY;
            minX = (viewWidth - width) / 2;
            minY = (viewHeight - height) / 2;
            maxX = (int) (minX + width);
            maxY = (int) (minY + height);

            // Is the offset inside the min/max bounds?
            offsetX = PageAnimator.computePivot((int) minX, maxX, offsetX, (int) (offsetX + width * zoom));
            offsetY = PageAnimator.computePivot((int) minY, maxY, offsetY, (int) (offsetY + height * zoom));

            // If the page is taller than the view, we keep the vertical position of the tap.
            if (height > viewHeight) {
                offsetY = y;
            }

            pageAnimator.startZoom(offsetX, offsetY, zoom, baseZoom);
        } else {
            // Zoom in by 2.5x, keeping the tapped point inside the range the zoomed offset allows.
            float oldZoom = zoom;
            // This branch only runs when zoom equals baseZoom, which is 1.0 here, so the scale
            // factor s equals newZoom.
            float newZoom = oldZoom * 2.5f;

            // Zooming by s about pivot p moves the left edge from offsetX to p + (offsetX - p) *
            // s. It lands on 0 when p = offsetX * s / (s - 1). Example: offsetX 140 with s 2.5
            // gives 233, so a tap x is clamped into 233..847 in a 1080-wide view. If that range is
            // empty, the view centre is used.
            int newOffsetX = (int) (offsetX * (newZoom / (newZoom - 1)));
            if (newOffsetX < viewWidth - newOffsetX) {
                newOffsetX = GeometryUtils.clamp(x, newOffsetX, viewWidth - newOffsetX);
            } else {
                newOffsetX = viewWidth / 2;
            }

            int newOffsetY = (int) (offsetY * (newZoom / (newZoom - 1)));
            if (newOffsetY < viewHeight - newOffsetY) {
                newOffsetY = GeometryUtils.clamp(y, newOffsetY, viewHeight - newOffsetY);
            } else {
                newOffsetY = viewHeight / 2;
            }

            pageAnimator.startZoom(newOffsetX,
                    newOffsetY,
                    oldZoom,
                    newZoom);
        }

        return true;
    }

    /**
     * Returns true while either scroller is still producing movement, so the view keeps asking for
     * frames.
     */
    public boolean computeScroll() {
        if (overScroller.computeScrollOffset()) {
            int endWanted = GeometryUtils.clamp(overScroller.getCurrX(), 0, getMaxScrollX());
            int endWantedY = GeometryUtils.clamp(overScroller.getCurrY(), 0, getMaxScrollY());

            view.scrollTo(endWanted, endWantedY);
            // The visible page follows the page found at the new scroll position during the page
            // scroll.
            view.updateVisiblePage(getPageAt(endWanted, endWantedY));
            return true;
        } else {
            int newPageIndex = getPageAt(view.getScrollX(), view.getScrollY());
            // When the page scroll has ended, inBounds records whether the view sits exactly on
            // the origin of the page under it.
            inBounds = scrollPageIntoPlace(newPageIndex, false, true);

            // A different page is adopted only once the view rests exactly on its origin. The
            // false return together with the invalidate lets the next frame continue with the new
            // page.
            if (inBounds && currentPage != newPageIndex) {
                setCurrentPage(newPageIndex);
                view.onScrollFinished();
                ViewUtils.postInvalidateCompat(view);
                return false;
            } else {
                view.onScrollFinished();

                // Offsets are stepped only while the view is on a page origin.
                if (scroller.computeScrollOffset() && inBounds) {
                    if (pendingSnap) {
                        offsetX = scroller.getCurrX();
                        offsetY = scroller.getCurrY();
                    } else {
                        // Clamp to the max/min offset.
                        int minOffsetX = getMinOffsetX();
                        int maxOffsetX = getMaxOffsetX();

                        int minOffsetY = getMinOffsetY();
                        int maxOffsetY = getMaxOffsetY();

                        // Outside a pinch, the offsets stay within getMinOffset..getMaxOffset, so
                        // a zoomed page never leaves a gap at a view edge, and a smaller page
                        // stays inside the view.
                        offsetX = GeometryUtils.clamp(scroller.getCurrX(), minOffsetX, maxOffsetX);
                        offsetY = GeometryUtils.clamp(scroller.getCurrY(), minOffsetY, maxOffsetY);
                    }

                    // Now we need to animate the displayed page.
                    PageLayout toReposition = view.getPageLayout(currentPage);
                    if (toReposition != null) {
                        // Re-lays out the current page so that its new offset is shown.
                        layoutPage(toReposition);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    public void snapAfterScroll() {
        scrollToBounds(true);
    }

    /**
     * First brings the view back to the origin of the page under it, then centres the current page
     * when it is smaller than the view. The centring scroll is skipped while a pinch snap is
     * pending.
     */
    public void scrollToBounds(boolean shouldAnimate) {
        if (userScrolling) {
            // We are still interacting with the user, so no need to animate yet.
            return;
        }

        int pageIndex = getPageAt(view.getScrollX(), view.getScrollY());
        // Snap the view's bounds.
        inBounds = scrollPageIntoPlace(pageIndex, true, shouldAnimate);
        snapToPage(!pendingSnap, shouldAnimate);
    }

    public boolean onScaleBegin(float scaleFactor, float focusX, float focusY) {
        scaling = true;
        int pageIndex = currentPage;
        // A pinch is only allowed when the view already sits on the current page's origin; the
        // return value gives that result to the caller.
        pendingSnap = scrollPageIntoPlace(pageIndex, false, true);

        focusStart.set(focusX, focusY);
        view.getViewMatrixForPage(pageIndex, matrix);
        // The focus is mapped back through the current page's view matrix into page coordinates.
        MatrixUtils.unmapPoint(focusStart, matrix);

        return pendingSnap;
    }

    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        float newZoom = GeometryUtils.clamp(zoom * scaleFactor, minZoom, maxZoom);
        // Once zoom hits minZoom or maxZoom, further scaling changes nothing and skips the
        // relayout.
        if (newZoom == zoom) {
            // No need to progress.
            return true;
        }

        zoom = newZoom;
        PointF focus = focusCurrent;
        focus.set(focusX, focusY);
        view.getViewMatrixForPage(currentPage, matrix);
        MatrixUtils.unmapPoint(focus, matrix);

        // Because of rounding errors, we need to always calculate fresh distances.
        int dx = (int) MatrixUtils.scaleByMatrix(focus.x - focusStart.x, matrix);
        // The same page point is found again under the new matrix, and its drift is scaled back to
        // pixels. y is negated because page coordinates run y upward, as in getPageMatrix.
        int dy = (int) -MatrixUtils.scaleByMatrix(focus.y - focusStart.y, matrix);

        PageLayout layout = view.getPageLayout(currentPage);
        if (layout != null) {
            // Re-measures and re-lays out the page at the new zoom; updateRendering gets false
            // here and true in onScaleEnd.
            measurePage(layout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(layout);
            layout.updateRendering(false);
            ViewUtils.postInvalidateCompat(view);
        }

        // The zero-duration scroll makes the next computeScroll move the offsets by the drift, so
        // the focus point stays under the fingers; pendingSnap keeps that move unclamped.
        scroller.startScroll(offsetX,
                offsetY,
                dx,
                dy,
                0);

        return true;
    }

    public void onScaleEnd(float finalZoom) {
        pendingSnap = false;
        PageLayout layout = view.getPageLayout(currentPage);
        if (layout != null) {
            layout.updateRendering(true);
        }

        // snapAfterScroll is posted, so it runs after the current event handling has finished.
        view.post(new Runnable() {
            @Override
            public void run() {
                snapAfterScroll();
            }
        });
    }

    public void fling(int velX, int velY, int duration) {
        final int width = viewWidth;
        final int height = viewHeight;
        // The offsets move by half the view size minus the velocity. Example: viewWidth 1080 and
        // velX 500 give dx 40. computeScroll later clamps the result to the offset range.
        scroller.startScroll(offsetX,
                offsetY,
                width / 2 + -velX,
                -velY + height / 2,
                duration);

        ViewCompat.postInvalidateOnAnimation(view);
    }

    public void animateZoom(int x, int y, @IntRange(from = 0) int pageIndex, float zoomFactor, long duration) {
        float oldZoom = zoom;
        // The factor is relative to the current zoom; zoomAt adds a 500 ms delay, which applies
        // only when the page changes.
        float newZoom = oldZoom * zoomFactor;
        zoomAt(x, y, pageIndex, newZoom, duration);
    }

    protected final void animateZoomWithDuration(final int x, final int y, @IntRange(from = 0) final int pageIndex, final float finalZoom, final long duration, long bufferMs) {
        // We must do this before, since we have the wrong page size otherwise (the size is scaled if it is inside the current page).
        if (currentPage != pageIndex) {
            // Switching the page first resets its size to base zoom, and bufferMs gives the layout
            // time to settle; on the same page there is no delay.
            scrollToPage(pageIndex, false);
        } else {
            bufferMs = 0;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                PointF point = new PointF(x, y);
                MatrixUtils.mapPoint(point, getPageMatrix(pageIndex, null));

                // Example: a view of 1080x1920 going from zoom 1 to zoom 2 gives a 540x960 target
                // rectangle centred on the mapped point.
                float scaleFactor = finalZoom / zoom;
                final int width = (int) (viewWidth / scaleFactor);
                final int height = (int) (viewHeight / scaleFactor);
                // Focal point needs to be centered.
                RectF newRect = new RectF(point.x - width / 2,
                        point.y - height / 2,
                        point.x + width / 2,
                        point.y + height / 2);

                animateRect(newRect, pageIndex, duration);
            }
        }, bufferMs);
    }

    public void animateToRect(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long duration) {
        // We must do this before, since we have the wrong page size otherwise (the size is scaled if it is inside the current page).
        int animationDelay = 0;
        if (currentPage != pageIndex) {
            scrollToPage(pageIndex, false);
            // A page change gets a 500 ms delay before the rectangle is mapped, so the new page's
            // size is in use.
            animationDelay = 500;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF newRect = new RectF();
                // rect is in page coordinates; the page matrix turns it into page-layout pixels.
                MatrixUtils.mapRectTo(rect, newRect, getPageMatrix(pageIndex, null));
                animateRect(newRect, pageIndex, duration);
            }
        }, animationDelay);
    }

    @Override
    protected final void animateRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        // Applies to currentPage, which the callers in this class have already switched to
        // pageIndex.
        applyRect(rect, currentPage, duration, true);
    }

    @Override
    protected final void jumpToRect(@NonNull RectF rect) {
        // Zooms to the center of the view with the current page.
        applyRect(rect, currentPage, 0, false);
    }

    /**
     * rect arrives in page-layout pixels and is shifted by the offsets into view coordinates. When
     * shouldClamp is set it is kept within the page's extent, or the view's if that is larger.
     * PageAnimator then zooms from the full view rectangle to it.
     */
    private void applyRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean shouldClamp) {
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

        // Move the rect into view coordinates.
        rect.left += offsetX;
        rect.right += offsetX;

        rect.top += offsetY;
        rect.bottom += offsetY;

        if (shouldClamp) {
            int minX = Math.min(offsetX, 0);
            int minY = Math.min(offsetY, 0);
            int maxX = Math.max(getPageWidth(pageIndex), viewWidth);
            int maxY = Math.max(getPageHeight(pageIndex), viewHeight);

            RectF pageRect = new RectF(minX, minY, maxX, maxY);
            RectUtils.constrainToBounds(rect, pageRect);
        }

        pageAnimator.zoomToRect(viewRect, rect, zoom, duration);
    }

    // Zooms to a rectangle on the current page. The rectangle is given in pixels of the page.
    @Override
    protected final void scrollToRectInPage(@NonNull RectF viewRect, @IntRange(from = 0) int pageIndex) {
        int left = (int) viewRect.left + offsetX;
        int right = (int) viewRect.right + offsetX;
        // The rectangle's horizontal span in view coordinates and the view width go to
        // computePivot to get the pivot for the zoom.
        int newLeft = PageAnimator.computePivot(left, right, 0, viewWidth);

        int top = (int) viewRect.top + offsetY;
        int bottom = (int) viewRect.bottom + offsetY;
        int newTop = PageAnimator.computePivot(top, bottom, 0, viewHeight);

        // The zoom makes the rectangle as wide as the view. Example: zoom 1, viewWidth 1080 and a
        // link 270 wide give 4.0.
        float newZoom = zoom * viewWidth / viewRect.width();
        pageAnimator.startZoom(newLeft,
                newTop,
                zoom,
                newZoom);
    }

    // Returns if the page was already in place.
    private boolean scrollPageIntoPlace(@IntRange(from = 0) int pageIndex, boolean scroll, boolean animated) {
        // Distance from the current scroll position to the page's origin; the page counts as in
        // place only when both distances are exactly 0.
        int left = getPageLeft(pageIndex) - view.getScrollX();
        int top = getPageTop(pageIndex) - view.getScrollY();

        if (left == 0 && top == 0) {
            return true;
        }

        // With scroll set, overScroller covers that distance over 200 ms, or in a single step when
        // not animated.
        if (scroll) {
            overScroller.startScroll(view.getScrollX(),
                    view.getScrollY(),
                    left,
                    top,
                    animated ? 200 : 0);
            ViewUtils.postInvalidateCompat(view);
        }

        return false;
    }

    // Returns whether the current page is already snapped, without scrolling.
    final boolean snapToCurrentPage() {
        return snapToPage(false, true);
    }

    // scroll can be false when you don't want to scroll the view, but only get the return value.
    private boolean snapToPage(boolean scroll, boolean shouldAnimate) {
        int width = (int) (pageSizes.get(currentPage).width * zoom);
        int height = (int) (pageSizes.get(currentPage).height * zoom);

        int newOffsetX = offsetX;
        int newOffsetY = offsetY;

        // An axis that fits in the view gets a centred target; a larger axis keeps its offset.
        // Example: fitted width 800 at zoom 1 in a 1080 view gives 140.
        if (width <= viewWidth) {
            newOffsetX = (viewWidth - width) / 2;
        }

        if (height <= viewHeight) {
            newOffsetY = (viewHeight - height) / 2;
        }

        // The 0.01 margin ignores tiny float drift; a zoom of 0.9 against base 1 counts as below
        // base and triggers a zoom back.
        if (zoom + 0.01f < baseZoom) {
            if (scroll) {
                // Use unzoomed rect for best effect.
                RectF newBounds = document.getPageSize(currentPage).toRect();

                // Unless the page is fit to the screen, the target is a full-width band 2 units
                // high around the middle of the current view. Its top is above its bottom because
                // page y runs upward.
                if (!fitToScreen) {
                    float oldMiddle = (getViewRect().bottom + getViewRect().top) / 2;
                    newBounds = new RectF(newBounds.left, oldMiddle + 1, newBounds.right, oldMiddle - 1);
                }

                animateToRect(newBounds, currentPage, shouldAnimate ? 200 : 0);
            }

            return false;
        }

        if (offsetX == newOffsetX && offsetY == newOffsetY) {
            return true;
        }

        if (scroll) {
            scroller.startScroll(offsetX,
                    offsetY,
                    newOffsetX - offsetX,
                    newOffsetY - offsetY,
                    shouldAnimate ? 200 : 0);
            ViewUtils.postInvalidateCompat(view);
        }

        return false;
    }

    /**
     * The offset ranges let a zoomed page pan only until its edge meets the view edge. Example:
     * width 2700 in a 1080 view gives -1620..0; width 800 gives 0..280.
     */
    final int getMinOffsetX() {
        int width = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.min(viewWidth - width, 0);
    }

    final int getMaxOffsetX() {
        int width = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.max(viewWidth - width, 0);
    }

    final int getMinOffsetY() {
        int height = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.min(viewHeight - height, 0);
    }

    final int getMaxOffsetY() {
        int height = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.max(viewHeight - height, 0);
    }

    /**
     * The offsets are computed before currentPage is updated, so a new page takes its centred
     * base-zoom position. Passing the page that is already current keeps its offsets and only
     * resets zoom.
     */
    final void setCurrentPage(@IntRange(from = -1) int newPage) {
        if (newPage == -1) {
            newPage = 0;
        }

        // we will always reset to the base zoom on any page switch.
        zoom = baseZoom;
        // We will only display one page at a time, so we only need the offset
        offsetX = getPageViewX(newPage) - getPageLeft(newPage);
        offsetY = getPageViewY(newPage) - getPageTop(newPage);
        currentPage = newPage;

        // The previous page is re-measured now that it is no longer current, so it takes its base
        // size. For the same page, this re-measures it at the reset zoom.
        PageLayout lastPage = view.getPageLayout(previousPage);
        if (lastPage != null) {
            measurePage(lastPage, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(lastPage);
        }

        previousPage = currentPage;
    }

    public boolean isSnapPending() {
        return pendingSnap;
    }

    /**
     * Returns the visible area in the current page layout's pixel coordinates, one view in size.
     */
    public @NonNull
    RectF getContentRect() {
        RectF rect = new RectF();
        int page = getCurrentPage();
        rect.left = view.getScrollX() - getPageViewX(page);
        rect.top = view.getScrollY() - getPageViewY(page);
        rect.right = rect.left + viewWidth;
        rect.bottom = rect.top + viewHeight;

        return rect;
    }

    /**
     * Example: a rectangle 1920 high on a page 1000 high is moved so that its top is at -460,
     * which centres the page. On a page 2500 high, a rectangle spanning 1000..2920 moves up by
     * 420, so its bottom rests on 2500.
     */
    @Override
    public @NonNull
    RectF clampRect(@NonNull RectF rect) {
        RectF newRect = new RectF(rect);
        int pageHeight = getPageHeight(getCurrentPage());
        int pageWidth = getPageWidth(getCurrentPage());

        // Uses min/max to get the final rect within page bounds.
        // In the case of the width/height being bigger than the page, instead center.
        float translateX, translateY;
        if (pageHeight < rect.height()) {
            translateY = -(newRect.top + ((int) (rect.height() - pageHeight) / 2));
        } else {
            translateY = -Math.min(newRect.top, Math.max(rect.bottom - pageHeight, 0));
        }

        if (pageWidth < rect.width()) {
            translateX = -(newRect.left + (int) (rect.width() - pageWidth) / 2);
        } else {
            translateX = -Math.min(newRect.left, Math.max(rect.right - pageWidth, 0));
        }

        newRect.top += translateY;
        newRect.bottom += translateY;
        newRect.left += translateX;
        newRect.right += translateX;

        return newRect;
    }

    @Override
    public void restoreViewport(@NonNull final ViewportState viewportState) {
        // Jumps to the saved page at once, then waits one posted cycle for the layout before
        // rebuilding the viewport.
        scrollToPage(viewportState.pageIndex, false);
        view.post(new Runnable() {
            @Override
            public void run() {
                // Get the center of the rect on the given page.
                PointF center = RectUtils.getCenter(viewportState.pageRect);
                MatrixUtils.mapPoint(center, getPageMatrix(viewportState.pageIndex, null));

                // The rectangle is one view divided by the saved zoom. Example: zoom 2 in a
                // 1080x1920 view gives 540x960 around the saved centre, clamped to the page.
                int height = (int) (viewHeight / viewportState.zoom);
                int width = (int) (viewWidth / viewportState.zoom);

                RectF newRect = new RectF(center.x - width / 2,
                        center.y - height / 2,
                        center.x + width / 2,
                        center.y + height / 2);

                jumpToRect(clampRect(newRect));
            }
        });
    }

    // Allow some higher level controllers to set this.
    public int getPageTop(@IntRange(from = 0) int pageIndex) {
        // With every origin at 0, scroll position (0,0) counts as the place of every page in
        // scrollToPage and scrollPageIntoPlace.
        return 0;
    }

    // Allow some higher level controllers to set this.
    public int getPageLeft(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public int getPageAt(int x, int y) {
        // Returning 0 makes computeScroll and scrollToBounds always resolve to page 0 unless a
        // subclass overrides this.
        return 0;
    }

    @Override
    public boolean canFling(int velocityX, int velocityY) {
        return false;
    }

    @Override
    public boolean canScroll(int dx, int dy) {
        return false;
    }

    @Override
    public int getMaxScrollX() {
        // A maximum of 0 clamps every overScroller position to 0.
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }
    // endregion
}
