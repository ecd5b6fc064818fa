/*
 * Hosts the selected annotation views as children and handles them as one group whose page
 * rectangle is the union of theirs, with top above bottom. setSelectedViews fills the group and
 * derives its resize rights, minimum size and aspect lock; measure and layout turn that page rect
 * into screen pixels through the page view's matrix and add padding that holds the handles. moveBy
 * clamps drag deltas per edge, optionally snaps them through the GuideLineRenderer, and writes
 * them into the group, each child and each annotation. onLayout places the handle points and the
 * guide line, which dispatchDraw paints.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.MotionEventCompat;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public final class AnnotationSelectionView extends ViewGroup {

    /**
     * Handle positions around the selection frame; the first word is the vertical position, the
     * second the horizontal one.
     */
    @VisibleForTesting
    public enum ResizeHandle {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        CENTER_LEFT, CENTER_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    /**
     * State for one drag gesture, passed to every moveBy call of that gesture. The lock flags name
     * edges that stay put; with all four false, moveBy moves the whole selection instead of
     * resizing it.
     */
    public static final class ResizeInfo {
        @Nullable
        final ResizeHandle handle;
        final boolean lockTop;
        final boolean lockRight;
        final boolean lockLeft;
        final boolean lockBottom;
        /**
         * Part of the finger movement not yet applied to the selection, carried into the next
         * moveBy; it is only updated in the snapping branch of moveBy. Example for a dragged right
         * edge: offset 0, delta 5, snapping moves the edge 8, so the offset becomes 5 - 8 = -3,
         * and a next delta of 2 is applied as -1.
         */
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        @Nullable
        public RectF targetRect;


        public ResizeInfo(@Nullable ResizeHandle handle, boolean lockTop, boolean lockRight, boolean lockLeft, boolean lockBottom) {
            this.handle = handle;
            this.lockTop = lockTop;
            this.lockRight = lockRight;
            this.lockLeft = lockLeft;
            this.lockBottom = lockBottom;
        }

        /**
         * A handle-less info with no locks, which moveBy treats as a plain move without snapping.
         */
        public ResizeInfo() {
            this(null, false, false, false, false);
        }
    }

    /**
     * Smallest group width and height in page units, set by setSelectedViews; moveBy never shrinks
     * an edge below it unless the group is already smaller.
     */
    private Size minimumSize;
    /**
     * Set when any selected annotation is a stamp without subject; it hides the mid handles,
     * forces corner drags onto the target diagonal and discards guided resizes that did not snap.
     */
    private boolean aspectLocked;
    /**
     * Page-to-screen matrix, refreshed from the page view before each measure, layout and
     * default-params computation.
     */
    private @NonNull Matrix matrix = new Matrix();
    @NonNull
    private PageLayout2 pageView;
    private boolean boundingBoxVisible = true;
    public boolean resizeEnabled = true;
    public boolean showHorizontalMidHandles = false;
    public boolean showVerticalMidHandles = false;
    private final @NonNull Paint borderPaint;
    private final @NonNull Paint handlePaint;
    /**
     * Half the selection padding, so handle circles are centred in the padding band around the
     * content.
     */
    private final int handleRadius;
    /**
     * 24dp; mid handles only appear when half the inner size reaches it.
     */
    private int minSpacing;
    /**
     * Quarter of the smaller inner side, capped at 28dp; recomputed on every draw.
     */
    public int maxHandleSize;
    /**
     * True only for a single selected annotation that is resizable; gates the drawing of the
     * handles.
     */
    public boolean canResize;
    /**
     * Set by tryLockSelection; while true this view forwards touches to its only child and hides
     * the handles.
     */
    public boolean selectionLocked;
    /**
     * Per-edge deltas of the current moveBy, reused across calls and applied by
     * RectUtils.applyOffsets to the group, the children and the annotations.
     */
    private final RectF resizeOffsets = new RectF();

    public boolean editingEnabled = true;

    private boolean guideLinesEnabled;

    @NonNull
    @VisibleForTesting
    public final GuideLineRenderer tracker;

    @NonNull
    public final Map<ResizeHandle, Point> handlePoints;

    /**
     * Needs the page view for its context, matrix, zoom and PDF bounds; all styling comes from the
     * configuration.
     */
    public AnnotationSelectionView(@NonNull PageLayout2 pageView, @NonNull AnnotationEditingConfiguration configuration) {
        super(pageView.getContext());

        this.pageView = pageView;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(configuration.getSelectionBorderColor());
        int borderWidth = configuration.getSelectionBorderWidth();
        borderPaint.setStrokeWidth(borderWidth);
        // A non-positive border width hides the frame instead of drawing a hairline.
        if (borderWidth <= 0) {
            setShowBoundingBox(false);
        }

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(configuration.getSelectionScaleHandleColor());

        handlePoints = new HashMap<>(8);
        handlePoints.put(ResizeHandle.TOP_LEFT, new Point());
        handlePoints.put(ResizeHandle.TOP_CENTER, new Point());
        handlePoints.put(ResizeHandle.TOP_RIGHT, new Point());
        handlePoints.put(ResizeHandle.CENTER_LEFT, new Point());
        handlePoints.put(ResizeHandle.CENTER_RIGHT, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_LEFT, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_CENTER, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_RIGHT, new Point());

        minSpacing = ViewUtils.dpToPx(pageView.getContext(), 24);
        int padding = configuration.getSelectionPadding();
        // Equal padding on all sides reserves room for the handles; clipping to padding is
        // switched off so content may draw into that band.
        setPadding(padding, padding, padding, padding);
        setClipToPadding(false);
        handleRadius = padding/2;

        setWillNotDraw(false);

        resizeEnabled = configuration.getSelectionResizeEnabled();
        guideLinesEnabled = configuration.getGuideLinesEnabled();

        tracker = new GuideLineRenderer(this, configuration);
    }

    public final void setShowBoundingBox(boolean show) {
        if (boundingBoxVisible == show) return;
        boundingBoxVisible = show;
        invalidate();
    }

    /**
     * Replaces the selection with the given views, which must already carry page layout params,
     * then recomputes the group rect, resize rights, minimum size and aspect lock. Any lock is
     * cleared; resizing needs exactly one view, so an empty call leaves canResize false.
     */
    public final void setSelectedViews(@NonNull SelectableAnnotationView... selectedViews) {
        removeAllViews();
        selectionLocked = false;
        canResize = selectedViews.length == 1;

        for (SelectableAnnotationView view : selectedViews) {
            final ViewGroup.LayoutParams viewLayoutParams = view.getView().getLayoutParams();
            if (viewLayoutParams instanceof PageLayout2.PageLayoutParams) {
                canResize = canResize && view.getAnnotation().isResizable();
                addView(view.getView(), viewLayoutParams);
            } else {
                // Thrown at the first view without page params; views added before it stay
                // attached.
                throw new IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams");
            }
        }
        // Must come after the children are added, because the default params are the union of
        // their rects.
        setLayoutParams(generateDefaultLayoutParams());

        // Page rects store top above bottom, so height comes out negative and is made positive.
        RectF root = getLayoutParams().pageRect.getPageRect();
        float rootWidth = root.width();
        float rootHeight = Math.abs(root.height());

        float minWidth = 0f;
        float minHeight = 0f;

        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            Annotation annotation = ((SelectableAnnotationView<?>) getChildAt(i)).getAnnotation();
            RectF absBox = annotation.getBoundingBox();
            Size minimum = annotation.getMinimumSize();

            float width = absBox.width();
            float height = Math.abs(absBox.height());

            // The annotation's own minimum is scaled up by the ratio of group to annotation, then
            // capped at the annotation's current size; the largest result over all children wins.
            // Example: group width 200, child width 100, child minimum 10 gives 10 / (100/200) =
            // 20, and min(100, 20) = 20.
            minWidth = Math.max(minWidth, Math.min(width, minimum.width/(width/rootWidth)));
            minHeight = Math.max(minHeight, Math.min(height, minimum.height/(height/rootHeight)));
        }

        minimumSize = new Size(minWidth, minHeight);
        aspectLocked = false;

        // One stamp without subject locks the aspect ratio for the whole group.
        for (SelectableAnnotationView view : selectedViews) {
            if (AnnotationHelper.isStampWithoutSubject(view.getAnnotation())) {
                this.aspectLocked = true;
                break;
            }
        }
    }

    /**
     * Detaches and returns all selected views in child order and clears the lock.
     */
    @NonNull
    public final SelectableAnnotationView[] removeSelectedViews() {
        int childCount = getChildCount();
        SelectableAnnotationView[] selectedViews = new SelectableAnnotationView[childCount];

        for (int index = 0; index < childCount; index++) {
            selectedViews[index] = (SelectableAnnotationView) getChildAt(index);
        }

        selectionLocked = false;
        removeAllViews();
        return selectedViews;
    }

    @Override
    protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        PageLayout2.PageLayoutParams layoutParams = new PageLayout2.PageLayoutParams();
        updateMatrix();

        // Starts inverted, left and bottom at Float.MAX_VALUE and top and right at
        // Float.MIN_VALUE, so the loop below pulls each edge out to the children.
        layoutParams.pageRect.set(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);

        // Take max and min bounds of all children to determine the grouped selection.
        RectF pageRect = layoutParams.pageRect.getPageRect();
        for (int index = 0, count = getChildCount(); index < count; index++) {
            PageLayout2.PageLayoutParams otherParams = (PageLayout2.PageLayoutParams) getChildAt(index).getLayoutParams();
            RectF targetRect;
            if (otherParams.fixedSize == null) {
                targetRect = otherParams.pageRect.getPageRect();
            } else {
                otherParams.pageRect.updateScreenRect(matrix);
                RectF screenRect = otherParams.pageRect.getScreenRect();
                screenRect.set(
                        screenRect.centerX() - otherParams.fixedSize.width/2f,
                        screenRect.centerY() - otherParams.fixedSize.height/2f,
                        screenRect.centerX() + otherParams.fixedSize.width/2f,
                        screenRect.centerY() + otherParams.fixedSize.height/2f
                );
                targetRect = new RectF();
                MatrixUtils.unmapRectCopy(screenRect, targetRect, matrix);
            }
            // Union in page space: top takes the larger y and bottom the smaller.
            pageRect.left = Math.min(targetRect.left, pageRect.left);
            pageRect.top = Math.max(targetRect.top, pageRect.top);
            pageRect.bottom = Math.min(targetRect.bottom, pageRect.bottom);
            pageRect.right = Math.max(targetRect.right, pageRect.right);
        }

        return layoutParams;
    }

    public final float getZoomScale() {
        return pageView.getZoomScale();
    }

    private void updateMatrix() {
        pageView.computeMatrix(matrix);
    }

    /**
     * Applies one drag step in page units to the group, its children and their annotations. Each
     * edge gets its own clamped delta: the left and bottom edges may not cross the page edge nor
     * come closer than the minimum size to the opposite edge, and the right and top edges
     * likewise. Does nothing while detached or when editing is disabled.
     */
    public final void moveBy(float deltaX, float deltaY, @NonNull ResizeInfo resizeInfo) {
        if (getParent() == null || !editingEnabled) return;

        // Adds back finger movement that earlier snapping or clamping left unapplied.
        float correctedDeltaX = deltaX + resizeInfo.offsetX;
        float correctedDeltaY = deltaY + resizeInfo.offsetY;

        RectF pageRect = getLayoutParams().pageRect.getPageRect();
        RectF pdfRect = pageView.getPDFRect();

        float left = pageRect.left;
        float right = pageRect.right;
        float bottom = pageRect.bottom;
        float top = pageRect.top;

        float pdfLeft = pdfRect.left;
        float pdfRight = pdfRect.right;
        float pdfBottom = pdfRect.bottom;
        float pdfTop = pdfRect.top;

        // Caps the minimum at the current size, so an already smaller selection can still move.
        float clampedMinWidth = Math.min(minimumSize.width, (right-left));
        float clampedMinHeight = Math.min(minimumSize.height, (top-bottom));

        // Four candidate deltas: the first two for the left and right edges, the last two for the
        // bottom and top edges. Example: page right 600, group right 590, delta 20 gives a
        // right-edge delta of 10.
        float moveWithCorrectX = GeometryUtils.clamp(correctedDeltaX, (pdfLeft-left), (right-clampedMinWidth-left));
        float resizeWithCorrectWidth = GeometryUtils.clamp(correctedDeltaX, (left+clampedMinWidth-right), (pdfRight-right));

        float moveWithCorrectY = GeometryUtils.clamp(correctedDeltaY, (pdfBottom-bottom), (top-clampedMinHeight-bottom));
        float resizeWithCorrectHeight = GeometryUtils.clamp(correctedDeltaY, (bottom+clampedMinHeight-top), (pdfTop-top));

        resizeOffsets.set(0f, 0f, 0f, 0f);

        // Resize: locked edges stay put, free edges take their own clamped delta.
        if (resizeInfo.lockLeft || resizeInfo.lockRight || resizeInfo.lockTop || resizeInfo.lockBottom) {
            resizeOffsets.left = resizeInfo.lockLeft ? 0f : moveWithCorrectX;
            resizeOffsets.right = resizeInfo.lockRight ? 0f : resizeWithCorrectWidth;
            resizeOffsets.bottom = resizeInfo.lockBottom ? 0f : moveWithCorrectY;
            resizeOffsets.top = resizeInfo.lockTop ? 0f : resizeWithCorrectHeight;
        } else {
            // if the user is moving the view
            resizeOffsets.left = resizeOffsets.right = correctedDeltaX >= 0.0f ? resizeWithCorrectWidth : moveWithCorrectX;
            resizeOffsets.bottom = resizeOffsets.top = correctedDeltaY >= 0.0f ? resizeWithCorrectHeight : moveWithCorrectY;
        }

        if (guideLinesEnabled && resizeInfo.handle != null && resizeInfo.targetRect != null) {
            ResizeHandle handle = resizeInfo.handle;
            RectF targetRect = resizeInfo.targetRect;

            // boundsB is resizeOffsets itself, so the snapping edits below change the offsets
            // applied at the end.
            RectPair offsetRect = tracker.resizeBounds;
            offsetRect.boundsA = pageRect;
            offsetRect.boundsB = resizeOffsets;

            boolean snapped = false;
            // No snapping while the selection is at its minimum size.
            if (offsetRect.getWidth() != clampedMinWidth || offsetRect.getHeight() != clampedMinHeight) {
                boolean didSnap = false;
                GuideLineRenderer.GuideSnapMode snapMode = GuideLineRenderer.getSnapMode(handle);

                // Snap a dragged corner onto the diagonal of the target rectangle.
                if (snapMode == GuideLineRenderer.GuideSnapMode.DIAGONAL_MAIN || snapMode == GuideLineRenderer.GuideSnapMode.DIAGONAL_ANTI) {
                    RectF offsets = offsetRect.boundsB;
                    float targetWidth = Math.abs(targetRect.width());
                    float targetHeight = Math.abs(targetRect.height());
                    // Strongly elongated rectangles are not snapped diagonally.
                    if (!((targetWidth > targetHeight ? targetWidth / targetHeight : targetHeight / targetWidth) >= 3.0f)) {
                        boolean isCorner = true;
                        float startX = 0f;
                        float startY = 0f;
                        float currentX = 0f;
                        float currentY = 0f;
                        float endX = 0f;
                        float endY = 0f;
                        // For the dragged corner, start is the matching target corner and end the
                        // opposite one, so start-to-end is the target's diagonal; current is that
                        // corner of the selection.
                        switch (handle) {
                            case TOP_LEFT:
                                startX = targetRect.left;
                                startY = targetRect.top;
                                currentX = offsetRect.getLeft();
                                currentY = offsetRect.getTop();
                                endX = targetRect.right;
                                endY = targetRect.bottom;
                                break;
                            case BOTTOM_RIGHT:
                                startX = targetRect.right;
                                startY = targetRect.bottom;
                                currentX = offsetRect.getRight();
                                currentY = offsetRect.getBottom();
                                endX = targetRect.left;
                                endY = targetRect.top;
                                break;
                            case TOP_RIGHT:
                                startX = targetRect.right;
                                startY = targetRect.top;
                                currentX = offsetRect.getRight();
                                currentY = offsetRect.getTop();
                                endX = targetRect.left;
                                endY = targetRect.bottom;
                                break;
                            case BOTTOM_LEFT:
                                startX = targetRect.left;
                                startY = targetRect.bottom;
                                currentX = offsetRect.getLeft();
                                currentY = offsetRect.getBottom();
                                endX = targetRect.right;
                                endY = targetRect.top;
                                break;
                            default:
                                isCorner = false;
                                break;
                        }
                        if (isCorner) {
                            // Line y = slope * x + intercept through the two target corners.
                            // Example: TOP_LEFT on a target with left 0, right 100, top 50, bottom
                            // 0 gives slope -0.5 and intercept 50.
                            float slope = (endY - startY) / (endX - startX);
                            float intercept = endY - slope * endX;
                            float dy = endY - currentY;
                            float dx = endX - currentX;
                            // Distance of the dragged corner from the diagonal line.
                            double numerator = Math.abs(startX * dy - startY * dx + endX * currentY - endY * currentX);
                            double length = Math.sqrt(Math.pow(dy, 2.0) + Math.pow(dx, 2.0));
                            // The tolerance is divided by the zoom so it stays constant on screen;
                            // an aspect-locked selection has no tolerance limit and always snaps.
                            if ((float) (numerator / length)
                                    < (aspectLocked ? Float.MAX_VALUE : tracker.snapAllowance) / tracker.view.getZoomScale()) {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case TOP_RIGHT:
                                        // Moves only the y edge so the dragged corner lands on the
                                        // line; in the example a corner at (20, 45) lies 5 above y
                                        // = 40, so top gets -5.
                                        offsets.top += slope * currentX + intercept - currentY;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case BOTTOM_LEFT:
                                        offsets.bottom += slope * currentX + intercept - currentY;
                                        break;
                                    default:
                                        break;
                                }
                                // Its result is ignored: a diagonal snap counts as snapped either
                                // way.
                                GuideLineRenderer.snapToGuides(handle, offsetRect, pdfRect);
                                didSnap = true;
                            }
                        }
                    }
                }

                // Snap to equal width and height when they are almost the same.
                if (!didSnap && !aspectLocked) {
                    if (snapMode == GuideLineRenderer.GuideSnapMode.CENTER_HORIZONTAL || snapMode == GuideLineRenderer.GuideSnapMode.CENTER_VERTICAL) {
                        RectF offsets = offsetRect.boundsB;
                        // Only handles touching the smaller side grow it by the difference: left
                        // handles push the left edge out, right handles the right edge; for
                        // height, top handles raise top and bottom handles lower bottom. Example:
                        // width 98, height 100 and a right handle give right += 2.
                        float difference = Math.abs(offsetRect.getWidth() - offsetRect.getHeight());
                        if (difference < tracker.snapAllowance / tracker.view.getZoomScale()) {
                            boolean adjusted = true;
                            if (offsetRect.getWidth() < offsetRect.getHeight()) {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case BOTTOM_LEFT:
                                    case CENTER_LEFT:
                                        offsets.left -= difference;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case TOP_RIGHT:
                                    case CENTER_RIGHT:
                                        offsets.right += difference;
                                        break;
                                    default:
                                        adjusted = false;
                                        break;
                                }
                            } else {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case TOP_RIGHT:
                                    case TOP_CENTER:
                                        offsets.top += difference;
                                        break;
                                    case BOTTOM_RIGHT:
                                    case BOTTOM_LEFT:
                                    case BOTTOM_CENTER:
                                        offsets.bottom -= difference;
                                        break;
                                    default:
                                        adjusted = false;
                                        break;
                                }
                            }
                            // Counts as snapped only when snapToGuides returns false; otherwise
                            // the adjusted offsets are still applied but the guides are reset.
                            if (adjusted && !GuideLineRenderer.snapToGuides(handle, offsetRect, pdfRect)) {
                                didSnap = true;
                            }
                        }
                    }
                }

                if (didSnap) {
                    // Tells onLayout which guide line to build.
                    tracker.activeHandle = handle;
                    snapped = true;
                }
            }

            // Without a snap an aspect-locked group is not changed at all, and any guide line is
            // cleared.
            if (!snapped) {
                if (aspectLocked) {
                    resizeOffsets.set(0, 0, 0, 0);
                }
                tracker.reset();
            }

            // Stores whatever part of the movement the applied offsets did not cover.
            resizeInfo.offsetX += deltaX - resizeOffsets.left - resizeOffsets.right;
            resizeInfo.offsetY += deltaY - resizeOffsets.top - resizeOffsets.bottom;
        }

        RectUtils.applyOffsets(pageRect, resizeOffsets);

        // The parent re-measures and places this view from the updated group rect.
        getParent().requestLayout();

        // Every child and its annotation get the same edge offsets as the group, so children are
        // shifted edge by edge rather than scaled.
        for (int index = 0, count = getChildCount(); index < count; index++) {
            SelectableAnnotationView annotationView = (SelectableAnnotationView) getChildAt(index);
            PageLayout2.PageLayoutParams layoutParams = (PageLayout2.PageLayoutParams) annotationView.getView().getLayoutParams();

            RectUtils.applyOffsets(layoutParams.pageRect.getPageRect(), resizeOffsets);

            Annotation annotation = annotationView.getAnnotation();
            RectF oldBox = annotation.getBoundingBox();
            RectF newBox = new RectF(oldBox);

            RectUtils.applyOffsets(newBox, resizeOffsets);

            // Called before setBoundingBox, while oldBox still holds the old box, so the annotation
            // can scale its contents from the old box to the new one.
            annotation.updateTransformationProperties(newBox, oldBox);
            annotation.setBoundingBox(newBox);
        }
    }

    @Override
    public final PageLayout2.PageLayoutParams getLayoutParams() {
        return (PageLayout2.PageLayoutParams) super.getLayoutParams();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateMatrix();

        PageRect pageRect = getLayoutParams().pageRect;
        pageRect.updateScreenRect(matrix);

        int screenWidth = (int) pageRect.getScreenRect().width() + getPaddingLeft() + getPaddingRight();
        int screenHeight = (int) pageRect.getScreenRect().height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(screenWidth, screenHeight);

    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        updateMatrix();

        // Layout each child view.
        for (int index = 0, count = getChildCount(); index < count; index++) {
            View child = getChildAt(index);
            PageLayout2.PageLayoutParams layoutParams = (PageLayout2.PageLayoutParams) child.getLayoutParams();

            layoutParams.pageRect.updateScreenRect(matrix);
            RectF screenRect = layoutParams.pageRect.getScreenRect();
            if (layoutParams.fixedSize != null) {
                screenRect.set(
                        screenRect.centerX() - layoutParams.fixedSize.width/2f,
                        screenRect.centerY() - layoutParams.fixedSize.height/2f,
                        screenRect.centerX() + layoutParams.fixedSize.width/2f,
                        screenRect.centerY() + layoutParams.fixedSize.height/2f
                );
            }
            // Screen rects are in the parent's coordinates; subtracting this view's left and top
            // makes them local.
            child.layout((int) screenRect.left-l, (int) screenRect.top-t, (int) screenRect.right-l, (int) screenRect.bottom-t);

            if (child instanceof SelectableAnnotationView) {
                ((SelectableAnnotationView) child).applyMatrix(matrix);
            }
        }

        // Mid handles need half the inner size to reach minSpacing and are never shown for an
        // aspect-locked group. Example: an inner width of 40dp gives 20 < 24, so the top and
        // bottom centre handles are hidden.
        showHorizontalMidHandles = !aspectLocked && ((r-l)-(getPaddingRight()+getPaddingLeft()))/2 >= minSpacing;
        showVerticalMidHandles = !aspectLocked && ((b-t)-(getPaddingTop()+getPaddingBottom()))/2 >= minSpacing;

        // Handle centres sit handleRadius in from each view edge, in the middle of the padding
        // band.
        handlePoints.get(ResizeHandle.TOP_LEFT).set(handleRadius, handleRadius);
        handlePoints.get(ResizeHandle.TOP_RIGHT).set((r-l)-handleRadius, handleRadius);
        handlePoints.get(ResizeHandle.BOTTOM_LEFT).set(handleRadius, (b-t)-handleRadius);
        handlePoints.get(ResizeHandle.BOTTOM_RIGHT).set((r-l)-handleRadius, (b-t)-handleRadius);

        // Hidden mid handles keep their last points, which the guide line code below may still
        // read.
        if (showHorizontalMidHandles) {
            handlePoints.get(ResizeHandle.TOP_CENTER).set(((r-l)/2), handleRadius);
            handlePoints.get(ResizeHandle.BOTTOM_CENTER).set(((r-l)/2), (b-t)-handleRadius);
        }

        if (showVerticalMidHandles) {
            handlePoints.get(ResizeHandle.CENTER_LEFT).set(handleRadius, ((b-t)/2));
            handlePoints.get(ResizeHandle.CENTER_RIGHT).set((r-l)-handleRadius, ((b-t)/2));
        }

        invalidate();

        // Guide lines
        {
            if (tracker.activeHandle != null) {
                Pair<Point, Point> guideLineEnds = null;
                if (tracker.activeHandle != null) {
                    final Point aPoint;
                    final Point bPoint;
                    // Corner handles get the diagonal from the opposite corner to the dragged one;
                    // side handles get the line joining the mid handles of the other pair.
                    switch (tracker.activeHandle) {
                        case TOP_LEFT:
                            aPoint = tracker.view.getHandlePoint(ResizeHandle.BOTTOM_RIGHT);
                            bPoint = tracker.view.getHandlePoint(ResizeHandle.TOP_LEFT);
                            break;
                        case BOTTOM_RIGHT:
                            aPoint = tracker.view.getHandlePoint(ResizeHandle.TOP_LEFT);
                            bPoint = tracker.view.getHandlePoint(ResizeHandle.BOTTOM_RIGHT);
                            break;
                        case TOP_RIGHT:
                            aPoint = tracker.view.getHandlePoint(ResizeHandle.BOTTOM_LEFT);
                            bPoint = tracker.view.getHandlePoint(ResizeHandle.TOP_RIGHT);
                            break;
                        case BOTTOM_LEFT:
                            aPoint = tracker.view.getHandlePoint(ResizeHandle.TOP_RIGHT);
                            bPoint = tracker.view.getHandlePoint(ResizeHandle.BOTTOM_LEFT);
                            break;
                        case CENTER_LEFT:
                        case CENTER_RIGHT:
                            aPoint = tracker.view.getHandlePoint(AnnotationSelectionView.ResizeHandle.TOP_CENTER);
                            bPoint = tracker.view.getHandlePoint(AnnotationSelectionView.ResizeHandle.BOTTOM_CENTER);
                            break;
                        case TOP_CENTER:
                        case BOTTOM_CENTER:
                            aPoint = tracker.view.getHandlePoint(AnnotationSelectionView.ResizeHandle.CENTER_LEFT);
                            bPoint = tracker.view.getHandlePoint(AnnotationSelectionView.ResizeHandle.CENTER_RIGHT);
                            break;
                        default:
                            bPoint = null;
                            aPoint = null;
                            break;
                    }
                    if (aPoint != null && bPoint != null) {
                        guideLineEnds = new Pair<>(aPoint, bPoint);
                    }
                }
                if (guideLineEnds != null && guideLineEnds.first != null && guideLineEnds.second != null) {
                    int x1 = guideLineEnds.first.x;
                    int y1 = guideLineEnds.first.y;

                    int x2 = guideLineEnds.second.x;
                    int y2 = guideLineEnds.second.y;

                    switch (GuideLineRenderer.getSnapMode(tracker.activeHandle)) {
                        case CENTER_VERTICAL: {
                            x1 -= tracker.guideLineIncrease;
                            x2 += tracker.guideLineIncrease;
                            break;
                        }
                        case CENTER_HORIZONTAL: {
                            y1 -= tracker.guideLineIncrease;
                            y2 += tracker.guideLineIncrease;
                            break;
                        }
                        case DIAGONAL_ANTI:
                        case DIAGONAL_MAIN: {
                            // Extends the diagonal by guideLineIncrease in x at both ends and
                            // recomputes y on the same slope; y2 is computed before x1 and y1
                            // change. Example: (0, 100) to (100, 0) with increase 10 gives (-10,
                            // 110) to (110, -10).
                            float slope = (y2-y1) / (float) (x2-x1);
                            float sign = x1 >= x2 ? -1 : 1;

                            int newX1 = (int) (x1 - tracker.guideLineIncrease * sign);
                            x2 = (int) (x2 + tracker.guideLineIncrease * sign);

                            y2 = (int) ((x2 - x1) * slope + y1);
                            y1 = (int) ((newX1 - x1) * slope + y1);
                            x1 = newX1;
                            break;
                        }
                        default:
                            break;
                    }

                    // Both are zero or negative; dispatchDraw insets its clip by them, which
                    // widens the clip on every side so the extended line is not cut off.
                    tracker.guideX = Math.min(0, Math.min(x1, x2));
                    tracker.guideY = Math.min(0, Math.min(y1, y2));

                    tracker.guidePath = new Path();
                    tracker.guidePath.moveTo(x1, y1);
                    tracker.guidePath.lineTo(x2, y2);
                } else {
                    tracker.reset();
                }
                tracker.view.invalidate();
            }
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (tracker.guidePath != null) {
            canvas.save();
            canvas.getClipBounds(tracker.bounds);
            tracker.bounds.inset(tracker.guideX, tracker.guideY);
            // REPLACE drops the inherited clip so the line may extend past this view; save and
            // restore keep that clip from reaching later drawing.
            canvas.clipRect(tracker.bounds, Region.Op.REPLACE);
            canvas.drawPath(tracker.guidePath, tracker.guidePaint);
            canvas.restore();
        }

        // Limit the handle size relative to the size of the view.
        this.maxHandleSize = Math.min(Math.min(getWidth()-handleRadius*2, getHeight()-handleRadius*2)/4, ViewUtils.dpToPx(getContext(), 28));

        if(boundingBoxVisible && editingEnabled) {
            Point topLeft = handlePoints.get(ResizeHandle.TOP_LEFT);
            Point bottomRight = handlePoints.get(ResizeHandle.BOTTOM_RIGHT);
            // The frame runs through the handle centres, so the circles sit on its corners.
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, borderPaint);
        }

        // Handles need an unlocked selection, resizing enabled by configuration or setter, a
        // single resizable annotation and editing enabled.
        if (!selectionLocked && resizeEnabled && canResize && editingEnabled) {
            drawHandle(canvas, ResizeHandle.TOP_LEFT);
            drawHandle(canvas, ResizeHandle.TOP_RIGHT);
            drawHandle(canvas, ResizeHandle.BOTTOM_LEFT);
            drawHandle(canvas, ResizeHandle.BOTTOM_RIGHT);

            if (showHorizontalMidHandles) {
                drawHandle(canvas, ResizeHandle.TOP_CENTER);
                drawHandle(canvas, ResizeHandle.BOTTOM_CENTER);
            }

            if (showVerticalMidHandles) {
                drawHandle(canvas, ResizeHandle.CENTER_LEFT);
                drawHandle(canvas, ResizeHandle.CENTER_RIGHT);
            }
        }
    }

    private void drawHandle(Canvas canvas, ResizeHandle handle) {
        Point point = handlePoints.get(handle);
        canvas.drawCircle(point.x, point.y, handleRadius, handlePaint);
    }

    /**
     * Compares against this view's bounds in its parent, so the event must be in parent
     * coordinates; the right and bottom edges are excluded.
     */
    public final boolean isTouchInside(@NonNull MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    public final void setResizeEnabled(boolean enabled) {
        if (resizeEnabled == enabled) return;
        resizeEnabled = enabled;
        invalidate();
    }

    /**
     * Locks only a single selection whose view allows it; returns the lock state, so it is also
     * true when the selection was already locked.
     */
    public final boolean tryLockSelection() {
        if (getChildCount() == 1 && !selectionLocked && ((SelectableAnnotationView<?>)getChildAt(0)).canLockSelection()) {
            selectionLocked = true;
            invalidate();
        }
        return selectionLocked;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (selectionLocked && getParent() != null && getChildCount() == 1) {
            final int action = MotionEventCompat.getActionMasked(ev);
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps ancestors from taking over the rest of the gesture from the child.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            float offsetX = -getLeft();
            float offsetY = -getTop();
            // Shifts the event by this view's position before dispatching and shifts it back
            // after, so the caller sees the event unchanged.
            ev.offsetLocation(offsetX, offsetY);
            boolean handled = super.dispatchTouchEvent(ev);
            ev.offsetLocation(-offsetX, -offsetY);

            return handled;
        } else {
            return false;
        }
    }

    @Nullable
    private Point getHandlePoint(@NonNull ResizeHandle handle) {
        return handlePoints.get(handle);
    }

    public final void setEditingEnabled(boolean editingEnabled) {
        if (this.editingEnabled == editingEnabled) {
            return;
        }
        this.editingEnabled = editingEnabled;
        invalidate();
    }
}
