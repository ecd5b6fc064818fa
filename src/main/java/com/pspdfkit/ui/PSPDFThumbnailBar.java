package com.pspdfkit.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.BitmapRenderer;
import com.pspdfkit.framework.ErrorLoggingSubscriber;
import com.pspdfkit.framework.FadeInBitmapDrawable;
import com.pspdfkit.framework.FlaggedRequest;
import com.pspdfkit.framework.GeometryUtils;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.PSPDFBaseViewGroup;
import com.pspdfkit.framework.StrokedRectDrawable;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The PSPDFThumbnailBar shows a row of page thumbnails.
 * The bar shows as many pages as will fit on its width, at most {@link #MAX_THUMBNAIL_COUNT}.
 */
public class PSPDFThumbnailBar extends PSPDFBaseViewGroup implements PSPDFViews.PSPDFView, PSPDFAnnotationManager.OnAnnotationUpdatedListener {
    private static final String LOG_TAG = "PSPDFKit.ThumbnailBar";

    /**
     * Callback fired whenever the page is supposed to change.
     */
    public interface OnPageChangedListener {
        void onPageChanged(@NonNull PSPDFThumbnailBar pageIndicator, @IntRange(from = 0) int page);
    }

    /**
     * The maximum amount of thumbnails in a single set.
     */
    private static final int MAX_THUMBNAIL_COUNT = 25;

    /**
     * The padding between thumbnails in dp.
     */
    private static final int THUMBNAIL_PADDING_DP = 4;

    /**
     * The padding applied to the view group as a whole. The left and right side of the thumbnail set will always have this padding.
     */
    private static final int VIEW_PADDING_DP = 8;

    /**
     * Used to denote that currently no page is selected.
     */
    private static final int NO_PAGE = -1;

    // Document and rendering settings.
    @Nullable private PSPDFDocument document;
    private boolean toGrayscale;
    private boolean invertColors;

    // Member variables.
    private int pageColor;
    private int thumbnailPaddingPx;
    private int viewPaddingPx;
    private Paint thumbnailStrokePaint;
    private int thumbnailWidth;
    private int thumbnailHeight;

    // Listeners, callbacks and observers.
    private GestureDetector detector;

    // Member variables used for theming.
    private ThumbnailBarThemeConfiguration themeConfig;

    // Thumbnail image view management.
    @VisibleForTesting ImageView currentlySelectedImage;
    private List<Integer> shownThumbnailPages;
    private int currentlySelectedPage = 0;
    private int lastTargetedPage = NO_PAGE;
    @Nullable private Subscription currentlySelectedImageSubscription;

    // Subscriptions of the running thumbnail renders.
    @NonNull private CompositeSubscription thumbnailSubscriptions = new CompositeSubscription();

    // Listeners.
    @Nullable private OnPageChangedListener onPageChangedListener;

    public PSPDFThumbnailBar(@NonNull Context context) {
        super(context, null, R.attr.pspdf__thumbnailBarStyle);
        init(context);
    }

    public PSPDFThumbnailBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.pspdf__thumbnailBarStyle);
        init(context);
    }

    public PSPDFThumbnailBar(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFThumbnailBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        detector = new GestureDetector(context, new GestureListener());
        // Without long press, holding a finger still does not interrupt the onScroll page
        // tracking.
        detector.setIsLongpressEnabled(false);

        final float scale = context.getResources().getDisplayMetrics().density;
        thumbnailStrokePaint = new Paint();
        thumbnailStrokePaint.setStyle(Paint.Style.STROKE);
        thumbnailStrokePaint.setStrokeWidth(scale);
        // Precalculate padding values.
        thumbnailPaddingPx = (int) (THUMBNAIL_PADDING_DP * scale);
        viewPaddingPx = (int) (VIEW_PADDING_DP * scale);

        // Allow children to draw into padded area.
        setClipToPadding(false);

        applyTheme();
    }

    /**
     * Applies the theme configuration (or a default one if none is set) to this view.
     */
    private void applyTheme() {
        // If something is null, use default one.
        if (themeConfig == null) {
            themeConfig = new ThumbnailBarThemeConfiguration.Builder(getContext()).build();
        }

        // Cancel the pending render of the selected thumbnail.
        if (currentlySelectedImageSubscription != null) {
            // A render started with old theme values is dropped; the next update renders again.
            currentlySelectedImageSubscription.unsubscribe();
            currentlySelectedImageSubscription = null;
        }

        // Setup fields from themeConfig
        setBackgroundColor(themeConfig.getBackgroundColor());

        thumbnailStrokePaint.setColor(themeConfig.getThumbnailBorderColor());
        thumbnailWidth = themeConfig.getThumbnailWidth();
        thumbnailHeight = themeConfig.getThumbnailHeight();
    }

    /**
     * Sets the listener for page changes.
     */
    public final void setOnPageChangedListener(@Nullable OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    /**
     * Returns the current page changed listener or null if no listener is set.
     */
    @Nullable
    @VisibleForTesting
    OnPageChangedListener getOnPageChangedListener() {
        return onPageChangedListener;
    }

    /**
     * Customizes ThumbnailBar appearance.
     * Use {@link com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration.Builder} to create your own theme.
     * @param themeConfig Configuration object that defines appearance properties.
     */
    public void setThemeConfiguration(@NonNull ThumbnailBarThemeConfiguration themeConfig) {
        this.themeConfig = themeConfig;
        applyTheme();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT < 21) {
            // Below Lollipop a copy of the Rect is passed on, so the caller's instance is left untouched.
            insets = new Rect(insets);
        }
        super.fitSystemWindows(insets);
        // Returning false lets the insets continue to be dispatched to other views.
        return false;
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // When the thumbnail bar is hidden we just ignore any updates.
        if (getVisibility() == View.GONE) {
            return;
        }

        // Set our fields.
        this.document = document;
        pageColor = configuration.getBackgroundColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();
        currentlySelectedPage = 0;

        // Old thumbnails are dropped right away so that none of the previous document's views
        // remain until layout.
        removeAllViews();
        // We need to make sure we know our layout dimensions, thumbnails are rendered according to these dimensions.
        if (getWidth() > 0 && getHeight() > 0) {
            // View layout is valid, we can directly layout the thumbnails.
            createThumbnailsAfterLayout();
            updateCurrentlySelectedPageView(true);
        } else {
            // Add a OnGlobalLayoutListener, create thumbnails after layout.
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            // Thumbnail count and size depend on the width, so creation waits for the first
            // layout; the listener removes itself to run only once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    ViewUtils.removeGlobalLayoutListener(getViewTreeObserver(), this);
                    createThumbnailsAfterLayout();
                    updateCurrentlySelectedPageView(true);
                }
            });
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        onPageUpdated(annotation.getPageIndex());
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        // Don't do anything if the current page did not change.
        if (page == currentlySelectedPage) {
            return;
        }

        currentlySelectedPage = page;
        // Cleared once the page change arrives, so a later touch on any page other than the
        // current one is reported again.
        lastTargetedPage = NO_PAGE;
        updateCurrentlySelectedPageView(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ThumbnailBar width is taken over as given.
        // ThumbnailBar height is always thumbnailHeight + padding.
        final int height = thumbnailHeight + viewPaddingPx + viewPaddingPx + getPaddingBottom();
        // Height is fixed to the thumbnail height plus top and bottom view padding plus any bottom
        // padding, for example from system window insets.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (document == null || width <= 0 || height <= 0) {
            return;
        }
        // Only a real size change rebuilds, since the slot count depends on the width.
        if (oldw != width || oldh != height) {
            createThumbnailsAfterLayout();
            updateCurrentlySelectedPageView(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (document == null) {
            return;
        }

        // The currently selected thumbnail is not counted, it is laid out on top of the others.
        int childCount = getChildCount() - 1;
        int horizontalPadding = 2 * viewPaddingPx;
        // We don't count the left and right side of the bar for total width calculation.
        int totalWidth = childCount * thumbnailWidth + Math.max(childCount - 1, 0) * thumbnailPaddingPx;
        int remainingHorizontalSpacePx = right - left - horizontalPadding - totalWidth;
        // Center the thumbnails.
        int offset = remainingHorizontalSpacePx / 2;

        int i = 0;
        for (int child = 0; child < getChildCount(); child++) {
            final View childView = getChildAt(child);
            // Currently selected special child is not currently counted.
            if (childView == currentlySelectedImage) {
                continue;
            }
            final int thumbnailPositionX = viewPaddingPx + offset + (i * thumbnailWidth) + (i * thumbnailPaddingPx);
            childView.layout(thumbnailPositionX, viewPaddingPx, thumbnailPositionX + thumbnailWidth, viewPaddingPx + thumbnailHeight);
            i++;
        }

        // Adjust the currentlySelectedImage values to match the generated layout.
        if (currentlySelectedImage != null) {
            // IMPORTANT: Don't change those values without recalculating thumbnail positions in updateCurrentlySelectedPageView.
            currentlySelectedImage.layout(0, viewPaddingPx - thumbnailPaddingPx, 0 + thumbnailWidth + 2 * thumbnailPaddingPx,
                    viewPaddingPx - thumbnailPaddingPx + thumbnailHeight + 2 * thumbnailPaddingPx);
            currentlySelectedImage.getLayoutParams().height = thumbnailHeight + 2 * thumbnailPaddingPx;
            currentlySelectedImage.getLayoutParams().width = thumbnailWidth + 2 * thumbnailPaddingPx;
            // If the selected image view isn't shown yet, we update it.
            if (currentlySelectedImage.getVisibility() != View.VISIBLE) {
                // The overlay starts INVISIBLE, so the first layout after creation positions and
                // shows it.
                updateCurrentlySelectedPageView(true);
            }
        }
    }

    /**
     * We're disallowing parent views to intercept touch events and handle scrolling accordingly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Don't allow parents to capture touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Don't allow parents to interfere with our touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(event);
    }

    // PRIVATE METHODS

    private void onPageUpdated(@IntRange(from = 0) int page) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ImageView imageView = (ImageView) getChildAt(i);
            // Re-render every thumbnail that shows the updated page.
            if ((int) imageView.getTag(R.id.pspdf__tag_key_page_index) == page) {
                // No cross-fade on re-render, and the returned subscription is not kept in
                // thumbnailSubscriptions.
                renderThumbnailIntoImageView(imageView, page, false);
            }
        }
    }

    /**
     * Recreates the thumbnails from scratch.
     */
    private void createThumbnailsAfterLayout() {
        if (document == null) {
            return;
        }

        Context context = getContext();
        // Clear the old child views.
        removeChildViews();

        // Calculate the maximum amount of thumbnails we can fit in this layout.
        int maxAmountOfThumbnailsToShow = (getWidth() - (viewPaddingPx + viewPaddingPx)) / (thumbnailWidth + thumbnailPaddingPx);
        // Get the page range for which we should create thumbnails.
        shownThumbnailPages = selectThumbnailPages(document.getPageCount(), maxAmountOfThumbnailsToShow);

        // Render all pages.
        for (int index : shownThumbnailPages) {
            ImageView imageView = new ImageView(context);
            ViewUtils.setLtrLayoutDirection(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The page size array is indexed by page number, so index must be below the page
            // count.
            Size pageSize = document.getInternal().pageSizes[index];
            // XOR with 0x00FFFFFF inverts the RGB channels and keeps alpha, matching the inverted
            // page render.
            int backgroundColor = invertColors ? pageColor ^ 0x00FFFFFF : pageColor;
            Drawable drawable = new StrokedRectDrawable(backgroundColor, (int) pageSize.width, (int) pageSize.height, thumbnailStrokePaint);
            drawable.setBounds(0, 0, (int) pageSize.width, (int) pageSize.height);
            imageView.setImageDrawable(drawable);

            // Add a description for the individual pages.
            imageView.setContentDescription(getResources().getString(R.string.pspdf__page_with_number, index + 1));

            // addViewInLayout avoids a layout pass per child; the single requestLayout at the end
            // lays them all out.
            addViewInLayout(imageView, getChildCount(), new ViewGroup.LayoutParams(thumbnailWidth, thumbnailHeight), true);

            // Start rendering the thumbnail
            thumbnailSubscriptions.add(renderThumbnailIntoImageView(imageView, index, true));
        }

        // Manually add the currently selected image into the view container.
        currentlySelectedImage = new ImageView(context);
        currentlySelectedImage.setVisibility(View.INVISIBLE);
        ViewUtils.setLtrLayoutDirection(currentlySelectedImage);
        currentlySelectedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ColorDrawable drawable = new ColorDrawable(pageColor);
        currentlySelectedImage.setImageDrawable(drawable);
        currentlySelectedImage.setFocusable(false);
        currentlySelectedImage.setFocusableInTouchMode(false);
        addViewInLayout(currentlySelectedImage, getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        requestLayout();
    }

    /**
     * Detach all subscriptions and clear all children views of this View Group.
     */
    private void removeChildViews() {
        // An RxJava CompositeSubscription that was unsubscribed unsubscribes anything added later,
        // so a fresh one is needed for new renders.
        thumbnailSubscriptions.unsubscribe();
        thumbnailSubscriptions = new CompositeSubscription();

        for (int i = 0; i < getChildCount(); i++) {
            View child =  getChildAt(i);
            // Reset the image views and release their bitmaps.
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
                final Bitmap bitmap = (Bitmap) child.getTag(R.id.pspdf__tag_key_bitmap);
                if (bitmap != null) {
                    // Returns the bitmap to the shared pool before the view is dropped.
                    GlobalState.getSessionState().releaseBitmap(bitmap);
                }
                // Marks the detached view so it cannot match a page in onPageUpdated.
                child.setTag(R.id.pspdf__tag_key_page_index, NO_PAGE);
            }
        }

        removeAllViewsInLayout();
    }

    /**
     * Returns the x position for a thumbnail on the screen for the given page. If there's no exact thumbnail for this page
     * then this will be interpolated. The calculated x position is the left edge of the thumbnail minus the thumbnail padding.
     *
     * @param page The page for which we need the x position.
     * @return The x position of the target thumbnail.
     */
    @VisibleForTesting
    int getThumbnailPosition(@IntRange(from = 0) int page) {
        if (shownThumbnailPages == null || getChildCount() == 0){
            return 0;
        }

        // Try to find the page inside the available thumbnails.
        final int position = Collections.binarySearch(shownThumbnailPages, page);
        if (position >= 0) {
            // We found the thumb which is on the target position.
            return getChildAt(position).getLeft() - thumbnailPaddingPx;
        } else {
            // The requested page is currently between thumbnails, we estimate using thumbnails that are currently there.
            final int theoreticalPos = -position - 2;
            // Only reachable if the requested page is below the first shown page; the first shown
            // page is always 0, so that means a negative page.
            if (theoreticalPos < 0) {
                return 0;
            }
            // Past the last shown page there is no right neighbour to interpolate with, so the
            // last thumbnail's position is used.
            if (theoreticalPos + 1 >= shownThumbnailPages.size()) {
                return getChildAt(theoreticalPos).getLeft() - thumbnailPaddingPx;
            }

            // Calculate the thumb position by interpolating between the two thumbnails that span the page range we need the position for.
            final int startPos = getChildAt(theoreticalPos).getLeft() - thumbnailPaddingPx;
            final int endPos = getChildAt(theoreticalPos + 1).getLeft() - thumbnailPaddingPx;
            final int availableSpacePx = endPos - startPos;

            final int availablePageSpan = shownThumbnailPages.get(theoreticalPos + 1) - shownThumbnailPages.get(theoreticalPos);
            // We calculate the image position by interpolation between the available slots in the thumbnail bar.
            final int requestedPageOffset = page - shownThumbnailPages.get(theoreticalPos);
            // Integer division happens before the multiply, so the step is per page and rounded
            // down. For example, shown pages 0 and 4 with lefts 100 and 140 give 40 px over 4
            // pages, 10 px per page, so page 2 maps to startPos + 20.
            return startPos + (availableSpacePx / availablePageSpan) * requestedPageOffset;
        }
    }

    /**
     * Perform scheduling and render of drawable.
     *
     * @param imageView ImageView to store rendered drawable.
     * @param page Page of document to be rendered.
     * @param animate Whether cross-fade should be used.
     * @return Subscription of the render.
     */
    @NonNull
    private Subscription renderThumbnailIntoImageView(@NonNull final ImageView imageView, @IntRange(from = 0) final int page, boolean animate) {
        if (document == null) {
            return Observable.empty().subscribe();
        }

        // Get page size.
        final Size pageSize = document.getInternal().pageSizes[page];
        final double aspectRatio = (double) pageSize.width / (double) pageSize.height;
        // Scale image to bar height, adapt width for page aspect ratio.
        final int requiredWidth = (int) (thumbnailHeight * aspectRatio);

        // Taken before rendering starts so ConvertToDrawable can measure how long the render took.
        final long currentTime = SystemClock.uptimeMillis();
        final Drawable existingDrawable = imageView.getDrawable();

        // Release the previous bitmap and obtain a new one.
        final Bitmap existingBitmap = (Bitmap) imageView.getTag(R.id.pspdf__tag_key_bitmap);
        // The previous bitmap goes back to the pool before a new one is obtained, and the tag is
        // overwritten right after, so each view holds at most one pooled bitmap.
        GlobalState.getSessionState().releaseBitmap(existingBitmap);

        // At least 1 px wide, because a very narrow page can round requiredWidth down to 0.
        final Bitmap reusableBitmap = GlobalState.getSessionState().obtainBitmap(Math.max(requiredWidth, 1), thumbnailHeight);
        imageView.setTag(R.id.pspdf__tag_key_bitmap, reusableBitmap);
        imageView.setTag(R.id.pspdf__tag_key_page_index, page);

        // Render the thumbnail bitmap with the needed width and height.
        final FlaggedRequest renderRequest = new FlaggedRequest.FlaggedRequestBuilder(document.getInternal(), page)
                .setRotation(10)
                .setReusableBitmap(reusableBitmap)
                .setWidth(reusableBitmap.getWidth())
                .setHeight(reusableBitmap.getHeight())
                .setBackgroundColor(pageColor)
                .setInverted(invertColors)
                .setToGrayscale(toGrayscale)
                .build();

        // Using a WeakReference so the Rx chain doesn't hold on to the image view.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
        final Observable<Bitmap> renderObservable = BitmapRenderer.renderFullPage2(renderRequest);
        GlobalState.getServiceFactory();
        return renderObservable
                .observeOn(Schedulers.computation())
                // Draw border around bitmap.
                .map(new AddBorderToBitmap(thumbnailStrokePaint))
                // Convert bitmap into appropriate drawable.
                .map(new ConvertToDrawable(imageView.getResources(), animate, currentTime, existingDrawable))
                // Provide result on main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorLoggingSubscriber<Drawable>() {
                    @Override public void onError(Throwable e) {
                        PDFLog.logError(LOG_TAG, e, "Failed to render thumbnail image!");
                    }
                    @Override public void onNext(Drawable drawable) {
                        ImageView imageView = weakImageView.get();
                        if (imageView != null) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
    }

    static final class AddBorderToBitmap implements Func1<Bitmap, Bitmap> {
        private final Paint strokePaint;

        AddBorderToBitmap(Paint strokePaint) {
            this.strokePaint = strokePaint;
        }

        @Override public final Bitmap call(Bitmap bitmap) {
            final Canvas canvas = new Canvas(bitmap);
            // STROKE style paint: draws only the outline onto the rendered bitmap.
            canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), strokePaint);
            return bitmap;
        }
    }

    static final class ConvertToDrawable implements Func1<Bitmap, Drawable> {
        private final Resources resources;
        private final boolean crossFade;
        private final long renderStartTime;
        private final Drawable placeholder;

        ConvertToDrawable(@NonNull Resources resources, boolean crossFade, long renderStartTime, @Nullable Drawable placeholder) {
            this.resources = resources;
            this.crossFade = crossFade;
            this.renderStartTime = renderStartTime;
            this.placeholder = placeholder;
        }

        @Override public final Drawable call(Bitmap bitmap) {
            if (crossFade) {
                // Whether the rendering took longer than 150 ms.
                boolean shouldSkipFrame = SystemClock.uptimeMillis() - renderStartTime > 150L;
                return new FadeInBitmapDrawable(resources, bitmap, placeholder, shouldSkipFrame);
            } else {
                return new BitmapDrawable(resources, bitmap);
            }
        }
    }

    /**
     * Updates the thumbnail which highlights the currently selected page.
     */
    private void updateCurrentlySelectedPageView(boolean createPlaceholder) {
        if (document == null || currentlySelectedImage == null || getChildCount() == 0) {
            return;
        }
        // Cancel the previous render of the selected thumbnail.
        if (currentlySelectedImageSubscription != null) {
            // Prevents an older render of the previous page from landing on the overlay after the
            // new one.
            currentlySelectedImageSubscription.unsubscribe();
        }

        final Size pageSize = document.getInternal().pageSizes[currentlySelectedPage];
        // The page size may not be available yet.
        if (pageSize == null) {
            return;
        }

        // Create placeholder.
        if (createPlaceholder) {
            final int backgroundColor = invertColors ? pageColor ^ 0x00FFFFFF : pageColor;
            Drawable placeholder = new StrokedRectDrawable(backgroundColor, (int) pageSize.width, (int) pageSize.height, thumbnailStrokePaint);

            currentlySelectedImage.setImageDrawable(placeholder);
        }

        // Cross-fade only when no placeholder was set, fading from the previous bitmap instead.
        currentlySelectedImageSubscription = renderThumbnailIntoImageView(currentlySelectedImage, currentlySelectedPage, !createPlaceholder);

        float thumbnailPosition = getThumbnailPosition(currentlySelectedPage);
        // Set a proper content description.
        currentlySelectedImage.setContentDescription(getResources().getString(R.string.pspdf__page_with_number, currentlySelectedPage + 1));
        currentlySelectedImage.setTranslationX(thumbnailPosition);
        // If there is no valid page or the thumbnail would be drawn outside the view, we have to hide it.
        currentlySelectedImage.setVisibility((currentlySelectedPage < 0 || thumbnailPosition < 0) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clear all active rendering subscriptions.
        thumbnailSubscriptions.unsubscribe();
        // Replaced for the same reason as in removeChildViews, so renders after reattaching still
        // work.
        thumbnailSubscriptions = new CompositeSubscription();

        // Clear subscription of currently selected image.
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
        }
    }

    /**
     * Selects pages that should be shown in ThumbnailBar.
     * @param pageCount Total number of pages.
     * @param maxThumbnails Maximum number of pages that can be shown in ThumbnailBar.
     * @return List of pages that should be shown.
     */
    @NonNull
    static List<Integer> selectThumbnailPages(int pageCount, int maxThumbnails) {
        // A zero width (maxThumbnails 0) or an empty document yields no thumbnails, not an
        // exception.
        if (maxThumbnails == 0 || pageCount == 0) {
            PDFLog.logError(LOG_TAG, "Tried to render thumbnails before layout!");
            return Collections.emptyList();
        }

        // The number of thumbnails is limited to MAX_THUMBNAIL_COUNT.
        int targetThumbnailCount = Math.min(maxThumbnails, MAX_THUMBNAIL_COUNT);

        List<Integer> result = new ArrayList<>(targetThumbnailCount);
        if (pageCount <= targetThumbnailCount) {
            // We have less pages than can be displayed at once in the thumbnailBar, render all pages.
            for (int i = 0; i < pageCount; i++) {
                result.add(i);
            }
            return result;
        }

        // Special case for single thumb display.
        if (targetThumbnailCount == 1) {
            // One slot with more than one page: only the first page is shown; this also avoids
            // dividing by zero below.
            result.add(0);
            return result;
        }

        // We want to create an evenly split thumbnail series based on the number of available thumbnail slots and the total pages we have.
        final int pageToLastIndex = pageCount - 1;
        final int pageToThumbnailsTarget = targetThumbnailCount - 1;

        // We calculate the number of pages that each thumbnail should stand for.
        final float urlIncrementFactor = (float) pageToLastIndex / pageToThumbnailsTarget;
        for (int i = 0; i < pageToThumbnailsTarget; i++) {
            // For example, 100 pages and 10 slots give a factor of 99 / 9 = 11, so the loop yields
            // 0, 11, ..., 88 and page 99 is appended below.
            final int currentPage = (int) Math.ceil(i * urlIncrementFactor);
            result.add(GeometryUtils.clamp(currentPage, 0, pageToLastIndex));
        }
        // We only add the last page if it isn't in the list already.
        if (!result.contains(pageToLastIndex)) {
            result.add(pageToLastIndex);
        }

        return result;
    }

    @Override
    public void clearDocument() {
        document = null;
        removeAllViews();

        // removeAllViews alone would leave the overlay render running.
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
            currentlySelectedImageSubscription = null;
        }
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener iOnVisibilityChangedListener) {
        // Required by the PSPDFView interface; visibility changes are not handled here.
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener iOnVisibilityChangedListener) {
        // See addOnVisibilityChangedListener comment.
    }

    @Override
    public void show() {
        // see addOnVisibilityChangedListener comment.
    }

    @Override
    public void hide() {
        // see addOnVisibilityChangedListener comment.
    }

    @Override
    public boolean isDisplayed() {
        // Always reports not displayed; show and hide do nothing here.
        return false;
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_THUMBNAIL_BAR;
    }

    @Override
    @NonNull
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // Only the theme survives state restore; the document must be set again.
        savedState.themeConfig = themeConfig;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        themeConfig = savedState.themeConfig;
        applyTheme();
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            @NonNull
            public SavedState createFromParcel(@NonNull Parcel in) {
                return new SavedState(in);
            }

            @Override
            @NonNull
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        ThumbnailBarThemeConfiguration themeConfig;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull Parcel source) {
            super(source);
            themeConfig = source.readParcelable(ThumbnailBarThemeConfiguration.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The theme configuration is written as a Parcelable and read back with its own class
            // loader.
            dest.writeParcelable(themeConfig, 0);
        }
    }

    /**
     * Gesture listener used to monitor taps and swipes. Handles switching pages accordingly.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean scrollToPage(int x) {
            if (document == null || getChildCount() == 0) {
                return false;
            }

            // The thumbnails take up totalThumbnailBarWidth within the bar, centered; the touch position
            // is shifted by the left offset to get the position within the thumbnails.
            final int realChildCount = getChildCount() - 1;
            // Calculate the total width from which we then can get the remaining space and the offset from left and right.
            final int totalThumbnailBarWidth = realChildCount * thumbnailWidth + Math.max(realChildCount - 1, 0) * thumbnailPaddingPx;
            // This equals the onLayout start, viewPaddingPx + (width - 2 * viewPaddingPx - total)
            // / 2, because the view padding cancels out.
            final int offset = (getWidth() - totalThumbnailBarWidth) / 2;

            final int pageCount = document.getPageCount();
            final float realPageWidth = (float) totalThumbnailBarWidth / (float) pageCount;
            // Maps the touch across all document pages, not just the shown ones, so every page is
            // reachable by dragging. For example, a 300 px thumbnail span with 30 pages gives 10
            // px per page, so x - offset = 155 selects page 15. Touches left of the span clamp to
            // 0 and touches to the right clamp to the last page.
            final int currentPage = (int) Math.min(Math.max(x - offset, 0) / realPageWidth, pageCount - 1);

            // lastTargetedPage keeps a drag from firing the listener again for the same page
            // before onPageChanged confirms it.
            if (currentPage != currentlySelectedPage && currentPage != lastTargetedPage) {
                lastTargetedPage = currentPage;
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(PSPDFThumbnailBar.this, currentPage);
                }
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return scrollToPage((int) e.getX());
        }

        @Override
        public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            return scrollToPage((int) e2.getX());
        }
    }
}
