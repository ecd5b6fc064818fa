package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * The brains behind the {@link DocumentView}
 */
@SuppressWarnings("unused")
public abstract class PageViewController {

    /**
     * A representation of the location in the current document.
     *
     * It can be parcelled and used to restore a state.
     */
    public static final class ViewportState implements Parcelable {

        /** The rectangle relative to the given {@link #pageIndex} that is shown in the document view. */
        @NonNull
        public final RectF pageRect;

        /** The index of the page that was shown in this view. */
        public final int pageIndex;

        /** The zoom level of the given {@link #pageRect}. */
        public final float zoom;

        /**
         * Creates a ViewportState from the given values.
         * @param pageRect the bounds that are shown in the document view.
         * @param pageIndex the page index that these bounds are in.
         * @param zoom the zoom level that the view was at on these bounds.
         */
        public ViewportState(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, float zoom) {
            // Stores the rectangle by reference, so later changes to the caller's RectF show up in
            // this state.
            this.pageRect = pageRect;
            this.zoom = zoom;
            this.pageIndex = pageIndex;
        }

        /**
         * Re-creates the viewport state from its previously saved state.
         */
        public ViewportState(@NonNull Parcel in) {
            // Reads rect, page index, then zoom. This must match the write order in writeToParcel,
            // or the fields come back mixed up.
            pageRect = in.readParcelable(RectF.class.getClassLoader());
            pageIndex = in.readInt();
            zoom = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in the same order the Parcel constructor reads. Change both together.
            dest.writeParcelable(pageRect, flags);
            dest.writeInt(pageIndex);
            dest.writeFloat(zoom);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs a static CREATOR so the framework can rebuild instances from a Parcel.
         */
        public static final Creator<ViewportState> CREATOR = new Creator<ViewportState>() {
            @Override
            public ViewportState createFromParcel(Parcel in) {
                return new ViewportState(in);
            }

            @Override
            public ViewportState[] newArray(int size) {
                return new ViewportState[size];
            }
        };
    }

    // Type-independent fields:
    @NonNull protected final DocumentView view;
    @NonNull protected final PSPDFDocument document;
    protected int viewWidth;
    protected int viewHeight;

    protected final float baseZoom;
    protected final float minZoom;
    protected final float maxZoom;
    protected final int spacing;

    // Used to offset in calculations when the view position has changed.
    @IntRange(from = 0) protected int lastLeft = 0;
    @IntRange(from = 0) protected int lastTop = 0;
    protected int deltaLeft = 0;
    protected int deltaTop = 0;

    /**
     * Returns the index of the page at the given scroll pixel location.
     * @param scrollX the scroll position on the x axis
     * @param scrollY the scroll position on the y axis
     */
    public abstract int getPageAt(int scrollX, int scrollY);

    public abstract Size getPageSize(@IntRange(from = 0) int pageIndex);

    public abstract int getPageHeight(@IntRange(from = 0) int pageIndex);

    /** The current zoom level of the given page. */
    public abstract float getZoomForPage(@IntRange(from = 0) int pageIndex);

    /** The maximum scrollable x position in the document. */
    public abstract int getMaxScrollX();

    /** The maximum scrollable y position in the document. */
    public abstract int getMaxScrollY();

    /**
     * Whether the view can fling the viewport over the given velocity.
     * @param velocityX the velocity on the x axis.
     * @param velocityY the velocity on the y axis.
     * @return true, if the view can fling over the given velocities, otherwise false.
     */
    public abstract boolean canFling(int velocityX, int velocityY);

    /**
     * Whether the view can scroll over the given distance.
     * @param dx the x distance over that to scroll.
     * @param dy the y distance over that to scroll.
     * @return true, if the view can scroll over the given distance, otherwise false.
     */
    public abstract boolean canScroll(int dx, int dy);

    /**
     * Called when a touch event begins.
     */
    public abstract boolean onDown();

    public abstract boolean computeScroll();

    /** Measures the given {@link PageLayout}. */
    public abstract void measurePage(@NonNull PageLayout pageLayout, int widthSpec, int heightSpec);

    /** Lays out the given {@link PageLayout}. */
    public abstract void layoutPage(@NonNull PageLayout pageLayout);

    public abstract void goToPage(@IntRange(from = 0) int pageIndex);

    public abstract void scrollToPage(@IntRange(from = 0) int pageIndex, boolean animated);

    /**
     * The index of the page that is current in the view.
     *
     * Note: It is not always the one that is currently being shown,
     * in a continuous scroll mode, for example, you can see 2 or more pages
     * at once, and yet only one is current at a time.
     */
    @IntRange(from = -1)
    public abstract int getCurrentPage();

    public abstract int getPageViewX(@IntRange(from = 0) int pageIndex);
    public abstract int getPageViewY(@IntRange(from = 0) int pageIndex);

    public abstract void scrollToBounds(boolean animated);
    public abstract void snapAfterScroll();
    public abstract boolean isSnapPending();

    /** Called when the view just ended a scroll. */
    public abstract void onScrollEnd(boolean finished);

    /**
     * Called when the view begins a scale.
     * @return {@code true} if the scale is allowed to continue, {@code false} for disallowing it.
     */
    public abstract boolean onScaleBegin(float scaleFactor, float focusX, float focusY);
    /**
     * Called to update the scaling with given focus point of the scale.
     */
    public abstract boolean onScale(float scaleFactor, float focusX, float focusY);
    /**
     * Called when scaling completes.
     *
     * @param finalZoom the zoom level that the scaling has reached.
     */
    public abstract void onScaleEnd(float finalZoom);

    public abstract void fling(int velX, int velY, int duration);

    /**
     * Called when the view is double tapped. Will either zoom-in or zoom-out the view.
     */
    public abstract boolean onDoubleTap(int x, int y);

    /**
     * Use with caution, this is different from just {@code zoomTo}, as it also needs to know which page you want to zoom on.
     * This method will first move the view to the given {@code pageIndex} and then actually do the zooming.
     *
     * @param x The center x pixel location of the zoom
     * @param y The center y pixel location of the zoom
     * @param pageIndex The page index you want to zoom out
     * @param newZoom The zoom level that you want to be zoomed to. I.e {@code 1.5} will result in the view being zoomed in 1.5x,
     * {@code 0.5} will be the opposite.
     * @param duration, in milliseconds. Not that accurate for both too small or too big numbers.
     */
    protected abstract void animateZoomWithDuration(int x, int y, @IntRange(from = 0) int pageIndex, float newZoom, long duration, long bufferTimeMs);

    /**
     * Helper method that animates the view with factor instead of absolute value, same way as a double tap.
     *
     * @param x The center x pixel location of the zoom
     * @param y The center y pixel location of the zoom
     * @param pageIndex The page index you want to zoom out
     * @param zoomFactor Factor for the zoom, i.e 2 will mean double the zoom, 0.5 will mean half that zoom etc.
     * @param duration, in milliseconds. Not that accurate for both too small or too big numbers.
     */
    public abstract void animateZoom(int x, int y, @IntRange(from = 0) int pageIndex, float zoomFactor, long duration);

    /**
     * Zooms into the given position with a certain zoom level specified by the newZoom.
     *
     * @param x The center x pixel location of the zoom
     * @param y The center y pixel location of the zoom
     * @param pageIndex The page index you want to zoom in, note that this will also make that page the current one.
     * @param newZoom The zoom level that you want to be zoomed to. I.e {@code 1.5} will result in the view being zoomed in 1.5x,
     * @param duration in milliseconds
     */
    public final void zoomAt(int x, int y, @IntRange(from = 0) int pageIndex, float newZoom, long duration) {
        // Waits 500 ms, which gives a page switch time to settle before the zoom starts.
        animateZoomWithDuration(x, y, pageIndex, newZoom, duration, 500);
    }

    /**
     * Animates the view to a given page.
     *
     * @param rect The rectangle that will be focused in the given pageIndex.
     * @param pageIndex The page index you want to zoom in, note that this will also make that page the current one.
     * @param duration in milliseconds, how fast to do the animation.
     * @param forceAnimation If the animation should be forced, even if it is tiny.
     */
    public final void zoomToRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean forceAnimation) {
        // Works on a copy so the caller's rect is left as is. The copy is mapped from page
        // coordinates into page-layout pixels.
        RectF newRect = new RectF(rect);
        Matrix pageMatrix = getPageMatrix(pageIndex, null);
        MatrixUtils.mapRect(newRect, pageMatrix);

        RectF contentRect = getContentRect();
        if (!forceAnimation && pageIndex == getCurrentPage() && getContentRect().contains(newRect)) {
            // We already have the wanted rectangle in view so no need to animate.
            return;
        }

        // The 0.9 factor leaves a margin around the target. For example, content 1000 px wide over
        // a rect 200 px wide gives 5 * 0.9 = 4.5.
        final float OVER_ZOOM_FACTOR = 0.9f;
        float zoomX = contentRect.width() / newRect.width() * OVER_ZOOM_FACTOR;
        float zoomY = contentRect.height() / newRect.height() * OVER_ZOOM_FACTOR;
        // Takes the smaller axis factor so the whole rect fits, and never goes above pageZoom.
        // Example: pageZoom 1, zoomX 4.5, zoomY 3 gives 1. The result is then kept between
        // max(minZoom, baseZoom) and maxZoom.
        float pageZoom = getZoomForPage(pageIndex);
        // We must clamp the zoom here, so that we will not go below the base zoom, or the min zoom of the controller.
        float finalZoom = GeometryUtils.clamp(Math.min(pageZoom, Math.min(pageZoom * zoomX, pageZoom * zoomY)), Math.max(minZoom, baseZoom), maxZoom);
        // The center is taken from the unmapped rect, in page coordinates. The 100 ms buffer only
        // counts when the page has to change first.
        animateZoomWithDuration((int) rect.centerX(), (int) rect.centerY(), pageIndex, finalZoom, duration, 100);
    }

    public abstract void animateToRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration);
    protected abstract void animateRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration);
    protected abstract void scrollToRectInPage(@NonNull RectF rect, @IntRange(from = 0) int pageIndex);
    protected abstract void jumpToRect(@NonNull RectF rect);

    // The rectangle of the content in the view.
    public abstract @NonNull RectF getContentRect();

    /**
     * Converts the visible content rect back into page coordinates of the current page. The
     * flipped unmap undoes the y flip of the page matrix.
     */
    public final @NonNull RectF getViewRect() {
        RectF rect = getContentRect();
        Matrix matrix = getPageMatrix(getCurrentPage(), null);
        MatrixUtils.unmapRectFlipped(rect, matrix);
        return rect;
    }

    // Clamps the given rectangle to the bounds of the current page.
    public abstract @NonNull RectF clampRect(@NonNull RectF rect);

    public abstract void restoreViewport(@NonNull ViewportState viewportState);

    public final void updateViewSize(int viewWidth, int viewHeight) {
        // The deltas have to be taken before lastLeft and lastTop are overwritten, otherwise they
        // would always be zero.
        deltaLeft = view.getLeft() - lastLeft;
        deltaTop = view.getTop() - lastTop;

        lastLeft = view.getLeft();
        lastTop = view.getTop();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // We now need to readjust the new rectangle, since we are changing the viewport on the view.
        RectF newRect = getContentRect();
        // Shifts the origin by how far the view moved, then sizes the rect from the new view
        // dimensions.
        newRect.left += deltaLeft;
        newRect.top += deltaTop;
        newRect.right = newRect.left + this.viewWidth;
        newRect.bottom = newRect.top + this.viewHeight;

        // Keeps the rect inside the current page before jumping there without animation.
        newRect = clampRect(newRect);

        jumpToRect(newRect);
    }

    public final int getViewWidth() {
        return viewWidth;
    }

    public final int getViewHeight() {
        return viewHeight;
    }


    /** Gets the constant "base" zoom of this page controller. */
    public final float getBaseZoom() {
        return baseZoom;
    }

    public final float getMinZoom() {
        return minZoom;
    }

    public final float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Gets the matrix that maps a pixel from the upper-left of the actual {@link PageLayout}, to the upper-left of the page.
     */
    public final @NonNull Matrix getPageMatrix(@IntRange(from = 0) int pageIndex, @Nullable Matrix initialMatrix) {
        // Reuses the caller's matrix to avoid an allocation. The reset drops any transform it held
        // before.
        final Matrix matrix;
        if (initialMatrix != null) {
            matrix = initialMatrix;
            matrix.reset();
        } else {
            matrix = new Matrix();
        }

        // Cast to float to remove rounding errors.
        // The getPageWidth/Height signals our current zoom, so we don't have to re-add that here.
        float pageHeight = getPageHeight(pageIndex);
        // Maps PDF points to the page's current pixel height, which already includes zoom.
        // Example: a 792 pt page shown 1584 px tall gives scale 2. The negative y scale plus the
        // translation by pageHeight flips the bottom-left PDF origin to a top-left view origin.
        float scale = pageHeight / document.getPageSize(pageIndex).height;
        matrix.setScale(scale, -scale);
        // Translate the matrix to position the content at the same position as the PageLayout.
        matrix.postTranslate(0, pageHeight);

        return matrix;
    }

    public final @NonNull ViewportState getViewportState() {
        // Saves the view rect, the page and that page's zoom, which restoreViewport uses to
        // rebuild the same view.
        return new ViewportState(getViewRect(), getCurrentPage(), getZoomForPage(getCurrentPage()));
    }

    public PageViewController(@NonNull DocumentView view, int viewWidth, int viewHeight, float baseZoom, float minZoom, float maxZoom, int spacing) {
        // A document must already be attached to the view. This assert only runs when assertions
        // are enabled.
        assert view.getDocument() != null;
        this.view = view;
        this.document = view.getDocument();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.baseZoom = baseZoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.spacing = spacing;
    }

}
