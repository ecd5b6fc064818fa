/*
 * setDocument stores the document and makes a new event bus, and setUpPages builds one PageLayout
 * per page once the view has a size. The controller that setUpPages creates sizes, places, scrolls
 * and zooms those pages. While the controller keeps moving, computeScroll asks for frames; when it
 * stops, onScrollFinished reports the page and zoom once and renders the pages near the view.
 * Touches feed the scale detector first and then the gesture dispatcher, whose routers map view
 * coordinates into a page's own coordinates by adding the scroll and taking away the page's
 * offset. The settled flag ties these paths together: whatever moves the pages clears it, and
 * onScrollFinished sets it again.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.Events;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The scrolling, zooming view of a document's pages. It holds one PageLayout per page and leaves
 * their sizes and places to a PageViewController chosen by the configuration's scroll mode and
 * direction (paged: one page at a time; continuous: all pages in a strip), with the fit mode and
 * page padding. It turns touches into scrolls, flings, taps, double taps and pinches for the
 * controller and the pages, and reports page and zoom changes on its event bus and to its listener.
 */
public class DocumentView extends ViewGroup implements DrawableManagerImpl.ChangeListener {

    /** Zoom reached when zooming out further than the page, with zoom-out bounce; it springs back. */
    static final float BOUNCE_MIN_ZOOM = 0.5f;

    /**
     * Null until setDocument; until then layout and touches do nothing.
     */
    @Nullable private PSPDFDocument document;
    @Nullable private PSPDFConfiguration configuration;
    /**
     * Replaced on every setDocument, so anything subscribed to an earlier bus hears nothing more
     * and has to fetch the bus again.
     */
    @NonNull private EventBus eventBus = new EventBus();
    @Nullable private DocumentListener listener;
    /**
     * Null before the first layout with a size and while setUpPages rebuilds the pages; most
     * methods check it and fall back to defaults.
     */
    @Nullable private PageViewController controller;
    /**
     * Entry i is the layout of page i, added as children in the same order.
     */
    @NonNull private final List<PageLayout> pages = new ArrayList<>();
    @NonNull private final DrawableManagerImpl drawableManager = new DrawableManagerImpl(this);
    /**
     * The current bus's ShowPage commands; unsubscribed when a new document brings a new bus.
     */
    @Nullable private Subscription showPageSubscription;

    /**
     * The page to show once a controller exists; setUpPages clamps it to the page range.
     */
    private int pendingPage;
    /**
     * The last page sent to the bus and listener; -1 means none yet, so the first report always
     * goes out.
     */
    private int reportedPage = -1;
    /**
     * Starts at 1, so a document that settles at zoom 1 posts no zoom event.
     */
    private float reportedZoom = 1f;
    /**
     * True once the current motion's page, zoom and renderings have been handled; whatever moves
     * the pages clears it, so that onScrollFinished runs again.
     */
    private boolean settled = true;
    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;

    @NonNull private final GestureDispatcher2 gestures;
    @NonNull private final AnnotationEventDispatcher annotationManager = new AnnotationEventDispatcher();
    @Nullable private InternalTextSelectionManager textSelectionManager;
    @Nullable private AnnotationPreferencesManager annotationPreferences;
    @Nullable private AnnotationDefaultsManager annotationDefaults;
    @NonNull private final ScaleGestureDetector scaleDetector;
    @Nullable private VelocityTracker velocityTracker;
    private final int minimumFlingVelocity;
    /**
     * dragged and scaled describe the current touch sequence only, are reset on ACTION_DOWN, and
     * decide whether a release may fling.
     */
    private boolean dragged;
    private boolean scaled;
    /**
     * The fractional scroll left over after whole pixels were passed on, carried into the next
     * step.
     */
    private float scrollRemainderX;
    private float scrollRemainderY;

    public DocumentView(@NonNull Context context) {
        super(context);
        gestures = new GestureDispatcher2(context);
        PageEditorRouter pageEditorRouter = new PageEditorRouter();
        TextSelectionRouter textSelectionRouter = new TextSelectionRouter();
        // Each gesture type gets its handlers in the order listed; for taps, PageTapRouter comes
        // last and wants every tap.
        gestures.setGestures(GestureType.Tap, textSelectionRouter, pageEditorRouter, new PageTapRouter());
        gestures.setGestures(GestureType.DoubleTap, pageEditorRouter, new DoubleTapZoom());
        gestures.setGestures(GestureType.LongPress, pageEditorRouter, textSelectionRouter);
        gestures.setGestures(GestureType.Scroll, pageEditorRouter, new ScrollHandler());
        // Pinches bypass the gesture dispatcher and reach the controller through PinchZoom.
        scaleDetector = new ScaleGestureDetector(context, new PinchZoom());
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Shows the document; its pages are made once the view knows its size. */
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration) {
        this.document = document;
        this.configuration = configuration;
        // The old bus's ShowPage subscription is dropped before that bus is replaced.
        if (showPageSubscription != null) {
            showPageSubscription.unsubscribe();
        }
        eventBus = new EventBus();
        showPageSubscription = eventBus.eventsWithType(Commands.ShowPage.class).subscribe(new Action1<Commands.ShowPage>() {
            @Override
            public void call(Commands.ShowPage command) {
                // A quick snap means no animation.
                setPage(command.pageIndex, !command.quickSnap);
            }
        });
        // The old pages and controller go at once; the new pages need the view's size, so they are
        // built here only if it is known, and otherwise in onSizeChanged.
        removeAllPages();
        controller = null;
        // The reset makes the new document's first page get reported even if it has the same index
        // as the last one reported.
        reportedPage = -1;
        if (getWidth() > 0 && getHeight() > 0) {
            setUpPages(getWidth(), getHeight());
        }
        requestLayout();
    }

    public void setDocumentListener(@Nullable DocumentListener listener) {
        this.listener = listener;
    }

    @Nullable
    public PSPDFDocument getDocument() {
        return document;
    }

    @Nullable
    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @NonNull
    public DrawableManagerImpl getDrawableManager() {
        return drawableManager;
    }

    @Nullable
    public PageViewController getController() {
        return controller;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** The page shown (in continuous modes: the current one of those shown). */
    public int getPage() {
        // Before the first report this is the requested page, so a page set before layout reads
        // back at once.
        return reportedPage >= 0 ? reportedPage : pendingPage;
    }

    /** Shows the page; before the view is laid out it is shown first. */
    public void setPage(@IntRange(from = 0) int page, boolean animated) {
        if (controller == null) {
            // Only the last request made before layout counts.
            pendingPage = page;
            return;
        }
        controller.scrollToPage(page, animated);
        // Clearing settled makes the end of this scroll run onScrollFinished, which reports the
        // page.
        settled = false;
        ViewUtils.postInvalidateCompat(this);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setZoomingEnabled(boolean enabled) {
        zoomingEnabled = enabled;
    }

    /** The annotation tools' settings the user chose last (colour, thickness, ...), over the defaults. */
    @NonNull
    public AnnotationPreferencesManager getAnnotationPreferences() {
        if (annotationPreferences == null) {
            // Built on the defaults, so asking for the preferences first also creates the
            // defaults.
            annotationPreferences = new AnnotationPreferencesManager(getContext(), getAnnotationDefaults());
        }
        return annotationPreferences;
    }

    /** What the annotation tools offer and start with (colours, thickness range, note icons, ...). */
    @NonNull
    public AnnotationDefaultsManager getAnnotationDefaults() {
        if (annotationDefaults == null) {
            annotationDefaults = new DefaultAnnotationDefaultsManager(getContext());
        }
        return annotationDefaults;
    }

    /** Where the pages report annotations being selected, changed, added and removed. */
    @NonNull
    public AnnotationEventDispatcher getAnnotationManager() {
        return annotationManager;
    }

    /** Where the pages report text being selected; without one no text is selected. */
    public void setTextSelectionManager(@Nullable InternalTextSelectionManager textSelectionManager) {
        this.textSelectionManager = textSelectionManager;
    }

    /** The page's layout, or null while there is none (no document, or not laid out yet). */
    @Nullable
    public PageLayout getPageLayout(int pageIndex) {
        // An index out of range gives null rather than throwing.
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
    }

    @NonNull
    public PageLayout getChildPageLayout(int childIndex) {
        // The cast holds because setUpPages adds only PageLayouts as children.
        return (PageLayout) getChildAt(childIndex);
    }

    public float getZoomScale(int pageIndex) {
        // Zoom is 1 before there is a controller.
        return controller == null ? 1f : controller.getZoomForPage(pageIndex);
    }

    /** The matrix from PDF coordinates of the page to the pixels of its page layout. */
    @NonNull
    public Matrix getPageMatrix(int pageIndex, @Nullable Matrix matrix) {
        if (controller == null) {
            // Without a controller the result is the identity, reusing the caller's matrix when
            // one is given.
            Matrix result = matrix == null ? new Matrix() : matrix;
            result.reset();
            return result;
        }
        return controller.getPageMatrix(pageIndex, matrix);
    }

    /** The matrix from PDF coordinates of the page to the pixels of this view as shown. */
    @NonNull
    public Matrix getViewMatrixForPage(int pageIndex, @Nullable Matrix matrix) {
        Matrix result = getPageMatrix(pageIndex, matrix);
        if (controller != null) {
            // The controller places the page in the scrolled content, and taking away the scroll
            // gives its place on screen: a page at x 1200 with scrollX 1000 starts at x 200.
            result.postTranslate(controller.getPageViewX(pageIndex) - getScrollX(), controller.getPageViewY(pageIndex) - getScrollY());
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Layout
    // ---------------------------------------------------------------------------------------------

    private PageViewController createController(int width, int height) {
        PSPDFConfiguration configuration = this.configuration;
        // With zoom-out bounce the pages can be pinched down to half before they spring back;
        // without it the minimum is 1.
        float minZoom = configuration.shouldZoomOutBounce() ? BOUNCE_MIN_ZOOM : 1f;
        float maxZoom = configuration.getMaxZoomScale();
        int spacing = configuration.getPagePadding();
        boolean horizontal = configuration.getScrollDirection() == PageScrollDirection.HORIZONTAL;
        // The scroll mode picks paged or continuous and the direction picks the orientation, which
        // makes four controllers.
        if (configuration.getScrollMode() == PageScrollMode.CONTINUOUS) {
            return horizontal
                    ? new ContinuousHorizontalStrategy(this, width, height, minZoom, maxZoom, spacing)
                    : new ContinuousZoomLayoutStrategy(this, width, height, minZoom, maxZoom, spacing);
        }
        return horizontal
                ? new PagedHorizontalStrategy(this, width, height, minZoom, maxZoom, spacing)
                : new SinglePageLayoutStrategy(this, width, height, minZoom, maxZoom, spacing);
    }

    private void setUpPages(int width, int height) {
        // On a resize the page in view is carried into the new layout through pendingPage; on the
        // first layout reportedPage is -1 and the requested page stays.
        if (controller != null && reportedPage >= 0) {
            pendingPage = reportedPage;
        }
        removeAllPages();
        // The old scroll offset belongs to the old layout's positions.
        scrollTo(0, 0);
        // Stays null while the pages are built, so calls back into this view in the meantime get
        // the no-controller defaults.
        controller = null;
        PageViewController newController = createController(width, height);
        for (int i = 0; i < document.getPageCount(); i++) {
            PageLayout page = new PageLayout(this, document, i, newController.getPageSize(i), configuration, eventBus);
            pages.add(page);
            // addViewInLayout adds the child without requesting another layout.
            addViewInLayout(page, -1, generateDefaultLayoutParams(), true);
            page.getPageView().setDrawableProviders(drawableManager.getProvidersForPage(i));
            // The page hears its annotations created, changed and removed, and renders itself anew.
            annotationManager.registerAnnotationUpdatedListener(page.getPageView());
        }
        controller = newController;
        // Clamped, so with 5 pages a pending page 7 shows page 4.
        int page = GeometryUtils.clamp(pendingPage, 0, document.getPageCount() - 1);
        controller.scrollToPage(page, false);
        // Reported at once, so listeners know the page before any scroll ends.
        reportPage(page);
        settled = false;
        float startZoom = configuration.getStartZoomScale();
        if (startZoom != 1f) {
            Size size = document.getPageSize(page);
            // The start zoom is applied about the middle of the page's size.
            controller.zoomAt((int) (size.width / 2), (int) (size.height / 2), page, startZoom, 0);
        }
        ViewUtils.postInvalidateCompat(this);
    }

    private void removeAllPages() {
        // Each page view stops hearing annotation changes and gives back its resources before it
        // is dropped, so removed pages do not stay behind as listeners.
        for (PageLayout page : pages) {
            annotationManager.unregisterAnnotationUpdatedListener(page.getPageView());
            page.getPageView().recycle();
        }
        pages.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Every size change, such as a rotation, rebuilds all pages for the new size, keeping the
        // page in view through setUpPages.
        if (document != null && width > 0 && height > 0) {
            setUpPages(width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, in any mode; the pages' sizes come from the
        // controller and not from measuring.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // There is nothing to place before setUpPages has made a controller.
        if (controller == null) {
            return;
        }
        for (PageLayout page : pages) {
            // The controller decides each page's size and place, with both spec modes EXACTLY.
            controller.measurePage(page, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            controller.layoutPage(page);
        }
        // Invalidating after layout leads to computeScroll and so to onScrollFinished, which
        // renders the pages now in view.
        settled = false;
        ViewUtils.postInvalidateCompat(this);
    }

    @Override
    public void onProvidersChanged() {
        for (PageLayout page : pages) {
            // Each page gets the providers for its own index again and redraws.
            page.getPageView().setDrawableProviders(drawableManager.getProvidersForPage(page.getState().pageIndex));
            page.getPageView().invalidate();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Scrolling, as the controllers report it
    // ---------------------------------------------------------------------------------------------

    @Override
    public void computeScroll() {
        if (controller == null) {
            return;
        }
        // While the controller reports more movement the view asks for another frame; once it
        // reports none, the motion counts as ended.
        if (controller.computeScroll()) {
            settled = false;
            postInvalidateOnAnimation();
        } else {
            // This runs on later draws too, and the settled flag makes only the first call after a
            // motion do any work.
            onScrollFinished();
        }
    }

    /** Called before a controller moves its pages by its scroller. */
    public void beforeComputeScroll() {
        settled = false;
    }

    /** A continuous controller's current page changed. */
    public void onPageChanged(int pageIndex) {
        reportPage(pageIndex);
    }

    /** A paged controller scrolled to where another page is the one in view. */
    public void updateVisiblePage(int pageIndex) {
        reportPage(pageIndex);
    }

    /**
     * Scrolling has stopped: the current page and zoom are reported if they changed, and the
     * pages in view are rendered sharp at their zoom.
     */
    public void onScrollFinished() {
        // A pending snap means the pages are about to move again, so reporting waits for the snap
        // to end.
        if (settled || controller == null || controller.isSnapPending()) {
            return;
        }
        settled = true;
        reportPage(controller.getCurrentPage());
        // The current page's zoom, for example 2 after a double tap, differs from the last
        // reported 1 and so is posted once.
        float zoom = controller.getZoomForPage(getPage());
        if (zoom != reportedZoom) {
            reportedZoom = zoom;
            eventBus.post(new Events.OnZoomScaleFactorChanged(document, getPage(), zoom));
            if (listener != null) {
                listener.onDocumentZoomed(document, getPage(), zoom);
            }
        }
        updateRenderings();
    }

    private void reportPage(int pageIndex) {
        // Negative indices and repeats are dropped, so each page change is posted once.
        if (pageIndex < 0 || pageIndex == reportedPage || document == null) {
            return;
        }
        reportedPage = pageIndex;
        eventBus.post(new Events.OnPageChanged(pageIndex));
        if (listener != null) {
            listener.onPageChanged(document, pageIndex);
        }
    }

    /** Renders the pages in view (and their neighbours); pages further away give their bitmaps back. */
    private void updateRenderings() {
        int current = getPage();
        for (PageLayout page : pages) {
            int index = page.getState().pageIndex;
            // With page 5 current, pages 4, 5 and 6 render even when off screen, while an
            // off-screen page 9 frees its renderer and tile layer.
            if (isInView(page) || Math.abs(index - current) <= 1) {
                page.updateRendering(true);
            } else {
                page.getPageView().renderer.recycle();
                page.getPageView().tileLayer.recycle();
            }
        }
    }

    private boolean isInView(@NonNull View page) {
        int left = page.getLeft() - getScrollX();
        int top = page.getTop() - getScrollY();
        // Tests whether the page's on-screen rectangle overlaps the view; a page that only touches
        // an edge counts as out.
        return left < getWidth() && left + page.getWidth() > 0 && top < getHeight() && top + page.getHeight() > 0;
    }

    /** A page was touched (a null event: clicked through accessibility). */
    public boolean onPageTouched(int pageIndex, @Nullable MotionEvent event, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
        if (listener == null || document == null) {
            return false;
        }
        // The listener sees the click first, and returning true ends it there.
        if (listener.onPageClick(document, pageIndex, event, pdfPoint, annotation)) {
            return true;
        }
        // Only a click on no annotation goes on to the document click.
        return annotation == null && listener.onDocumentClick();
    }

    // ---------------------------------------------------------------------------------------------
    // Touches
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            return false;
        }
        if (velocityTracker == null) {
            // Obtained once and then cleared after each release rather than recycled, so one
            // tracker serves every gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch tells the controller and resets this gesture's flags and scroll
            // remainders.
            controller.onDown();
            dragged = false;
            scaled = false;
            scrollRemainderX = 0;
            scrollRemainderY = 0;
        }
        if (zoomingEnabled) {
            // The scale detector sees each event before the gesture dispatcher, so the pinch state
            // is current when ScrollHandler checks isInProgress.
            scaleDetector.onTouchEvent(event);
        }
        gestures.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            controller.onScrollEnd(true);
            // Gives the velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();
            velocityTracker.clear();
            // Judged on the faster axis, so a quick diagonal flick counts the same as a straight
            // one.
            boolean fling = Math.max(Math.abs(velocityX), Math.abs(velocityY)) > minimumFlingVelocity;
            // The controllers take a fling through canScroll, against the finger's velocity.
            if (!(dragged && !scaled && scrollingEnabled && fling && controller.canScroll(-velocityX, -velocityY))) {
                // Taps, pinches and slow releases always end with the controller snapping the
                // pages into place.
                controller.snapAfterScroll();
            }
            // Makes computeScroll run and report the result once the fling or snap ends.
            settled = false;
            postInvalidateOnAnimation();
        }
        // Returning true for every event brings the whole touch sequence here.
        return true;
    }

    /** Hands a tap to the page under it (in the page's own coordinates); elsewhere it is a click on the document. */
    private final class PageTapRouter extends GestureListenerBase {
        @Override
        public boolean wantsTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            for (PageLayout page : pages) {
                // Turns view coordinates into the page's own by adding the scroll and taking away
                // the page's offset in the content.
                float x = event.getX() + getScrollX() - page.getLeft();
                float y = event.getY() + getScrollY() - page.getTop();
                if (x >= 0 && y >= 0 && x < page.getWidth() && y < page.getHeight()) {
                    MotionEvent local = MotionEvent.obtain(event);
                    local.setLocation(x, y);
                    TouchDispatcher receiver = page.getPageView().getGestureReceiver();
                    // The first page under the tap decides; a page that declines the tap does not
                    // pass it on to the document click.
                    boolean handled = receiver.acceptsGesture(GestureType.Tap, local) && receiver.onSingleTap(local);
                    local.recycle();
                    return handled;
                }
            }
            // A tap on no page, for example in the padding between pages.
            return listener != null && listener.onDocumentClick();
        }
    }

    /**
     * Hands a touch on a page to that page's annotation selection first (in the page's own
     * coordinates), so that it can select, move and resize annotations before the page and the
     * document get the gesture.
     */
    private final class PageEditorRouter implements TouchDispatcher {
        /**
         * The page under the latest touch-down; every later event of the gesture is mapped into
         * this page, even after the finger leaves it.
         */
        @Nullable private PageLayout page;

        @Nullable
        private MotionEvent local(@NonNull MotionEvent event) {
            if (page == null) {
                // With no page under the touch-down, every callback does nothing and reports the
                // event as not handled.
                return null;
            }
            // A copy, so the original keeps its view coordinates for the other handlers; callers
            // recycle it.
            MotionEvent local = MotionEvent.obtain(event);
            local.setLocation(event.getX() + getScrollX() - page.getLeft(), event.getY() + getScrollY() - page.getTop());
            return local;
        }

        @Override
        public void onTouchDown(MotionEvent event) {
            page = null;
            for (PageLayout candidate : pages) {
                float x = event.getX() + getScrollX() - candidate.getLeft();
                float y = event.getY() + getScrollY() - candidate.getTop();
                // The search does not stop at a match, so where layouts overlap the last one in
                // the list wins.
                if (x >= 0 && y >= 0 && x < candidate.getWidth() && y < candidate.getHeight()) {
                    page = candidate;
                }
            }
            MotionEvent local = local(event);
            if (local != null) {
                page.getPageEditor().touchDispatcher.onTouchDown(local);
                local.recycle();
            }
        }

        @Override
        public void onRelease(MotionEvent event) {
            MotionEvent local = local(event);
            if (local != null) {
                page.getPageEditor().touchDispatcher.onRelease(local);
                local.recycle();
            }
        }

        @Override
        public void onShowPress(MotionEvent event) {
            MotionEvent local = local(event);
            if (local != null) {
                page.getPageEditor().touchDispatcher.onShowPress(local);
                local.recycle();
            }
        }

        @Override
        public boolean acceptsGesture(GestureType gesture, MotionEvent event) {
            MotionEvent local = local(event);
            boolean accepted = local != null && page.getPageEditor().touchDispatcher.acceptsGesture(gesture, local);
            if (local != null) local.recycle();
            return accepted;
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            MotionEvent local = local(event);
            boolean handled = local != null && page.getPageEditor().touchDispatcher.onSingleTap(local);
            if (local != null) local.recycle();
            return handled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            MotionEvent local = local(event);
            boolean handled = local != null && page.getPageEditor().touchDispatcher.onDoubleTap(local);
            if (local != null) local.recycle();
            return handled;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            MotionEvent local = local(event);
            boolean handled = local != null && page.getPageEditor().touchDispatcher.onLongPress(local);
            if (local != null) local.recycle();
            return handled;
        }

        @Override
        public boolean onScrollStep(MotionEvent startEvent, MotionEvent event, float deltaX, float deltaY) {
            MotionEvent localStart = local(startEvent);
            MotionEvent local = local(event);
            // localStart is not null whenever local is not, since both map into the same page.
            boolean handled = local != null && page.getPageEditor().touchDispatcher.onScrollStep(localStart, local, deltaX, deltaY);
            if (local != null) {
                localStart.recycle();
                local.recycle();
            }
            return handled;
        }
    }

    /**
     * With text selection enabled and no annotation tool active on the page, a long press on the
     * page's text selects the word there (entering the text selection mode on that page), as the
     * change listeners allow; a tap beside the selection ends the mode.
     */
    private final class TextSelectionRouter extends GestureListenerBase {
        @Nullable
        private TextSelectionModeHandler active() {
            for (PageLayout page : pages) {
                if (page.getModeHandler() instanceof TextSelectionModeHandler) {
                    return (TextSelectionModeHandler) page.getModeHandler();
                }
            }
            return null;
        }

        /** The page under the event, with the event's point in its PDF coordinates. */
        @Nullable
        private PageLayout pageAt(@NonNull MotionEvent event, @NonNull PointF point) {
            for (PageLayout page : pages) {
                point.set(event.getX() + getScrollX() - page.getLeft(), event.getY() + getScrollY() - page.getTop());
                if (point.x >= 0 && point.y >= 0 && point.x < page.getWidth() && point.y < page.getHeight()) {
                    // Turns page pixels into PDF coordinates through the inverse of the page's
                    // PDF-to-view transformation.
                    MatrixUtils.unmapPoint(point, page.getPdfToViewTransformation(null));
                    return page;
                }
            }
            return null;
        }

        @Override
        public boolean wantsLongPress() {
            // Long presses are claimed only when a manager is set and the configuration enables
            // text selection.
            return textSelectionManager != null && configuration != null && configuration.isTextSelectionEnabled();
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            PointF point = new PointF();
            PageLayout page = pageAt(event, point);
            // A page busy with another mode, such as an annotation tool, keeps its long press.
            if (page == null || (page.getModeHandler() != null && !(page.getModeHandler() instanceof TextSelectionModeHandler))) {
                return false;
            }
            TextSelection selection = TextSelection.wordAt(document, page.getState().pageIndex, point.x, point.y);
            // With no word under the press, the press is left for the other handlers.
            if (selection == null) {
                return false;
            }
            TextSelectionModeHandler active = active();
            if (!textSelectionManager.shouldUpdateSelection(active == null ? null : active.getTextSelection(), selection)) {
                // If the manager declines the change, the press is still consumed and the current
                // selection stays.
                return true;
            }
            if (active != null && active.getTextSelection().pageIndex == selection.pageIndex) {
                // On the page that is already selecting text the selection is replaced in place;
                // on another page the old mode ends first, so the mode moves rather than running
                // on two pages.
                active.setTextSelection(selection);
            } else {
                if (active != null) {
                    active.exitActiveMode();
                }
                page.setModeHandler(new TextSelectionModeHandler(textSelectionManager, configuration, selection));
            }
            return true;
        }

        @Override
        public boolean wantsTap(MotionEvent event) {
            // Taps are wanted only while a page is selecting text.
            return active() != null;
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            TextSelectionModeHandler active = active();
            if (active == null) {
                return false;
            }
            PointF point = new PointF();
            PageLayout page = pageAt(event, point);
            if (page != null && page.getState().pageIndex == active.getTextSelection().pageIndex) {
                for (RectF rect : active.getTextSelection().textRects) {
                    // PDF y grows upward, so a rect's top lies above its bottom; a tap inside any
                    // selected rect keeps the mode.
                    if (point.x >= rect.left && point.x <= rect.right && point.y >= rect.bottom && point.y <= rect.top) {
                        return true;
                    }
                }
            }
            // A tap off the selection, whether on another page or off the pages, ends the mode and
            // is still consumed.
            active.exitActiveMode();
            return true;
        }
    }

    private final class DoubleTapZoom extends GestureListenerBase {
        @Override
        public boolean wantsDoubleTap(MotionEvent event) {
            return zoomingEnabled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Clearing settled makes the end of the zoom animation report the new zoom.
            settled = false;
            return controller != null && controller.onDoubleTap((int) event.getX(), (int) event.getY());
        }
    }

    private final class ScrollHandler extends GestureListenerBase {
        @Override
        public boolean wantsScroll(MotionEvent event) {
            return scrollingEnabled;
        }

        @Override
        public boolean onScrollStep(MotionEvent startEvent, MotionEvent event, float deltaX, float deltaY) {
            // Steps during a pinch or with more than one finger are swallowed, so pinching does
            // not also scroll.
            if (controller == null || scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                return true;
            }
            dragged = true;
            settled = false;
            scrollRemainderX += deltaX;
            scrollRemainderY += deltaY;
            // Only whole pixels go to the controller: two steps of 0.6 give 0 and then 1, with 0.2
            // carried over. Casting truncates toward zero, so negative deltas are treated the same
            // way.
            int dx = (int) scrollRemainderX;
            int dy = (int) scrollRemainderY;
            scrollRemainderX -= dx;
            scrollRemainderY -= dy;
            // The controllers take a scroll step through canFling, as a distance.
            return controller.canFling(dx, dy);
        }
    }

    private final class PinchZoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks the gesture as a pinch, so its release snaps instead of flinging.
            scaled = true;
            settled = false;
            return controller != null && controller.onScaleBegin(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return controller != null && controller.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (controller != null) {
                // The controller settles on the zoom it has reached on the current page.
                controller.onScaleEnd(controller.getZoomForPage(getPage()));
            }
        }
    }
}
