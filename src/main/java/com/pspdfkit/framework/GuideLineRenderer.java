/*
 * Keeps the settings and per-gesture state used to draw dashed guide lines and to snap
 * handle-based resizes to them. The constructor reads snap allowance, extension length and paint
 * settings from an AnnotationEditingConfiguration. The mutable fields hold the current handle,
 * guide path and resize bounds. reset clears the handle and path and invalidates the owning view
 * so it redraws. The static snapToGuides clamps a RectPair resize against a guide rectangle by
 * writing edge offsets into boundsB relative to boundsA, and getSnapMode maps the dragged handle
 * to the kind of guide that applies.
 */
package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

/** Utility for handling visual guide line rendering and snapping for handle based resizing and dragging.
 */
public final class GuideLineRenderer {
    /** Determines how close a point must be to existing guides before it will snap to them. */
    @FloatRange(from = 0)
    final float snapAllowance;

    /** Determines how much guide lines should be extended past the bounds of the object being resized. */
    @FloatRange(from = 0)
    final float guideLineIncrease;

    /** Paint to render guide lines with. */
    @NonNull
    final Paint guidePaint;

    /** View owning the handles. */
    @NonNull
    final AnnotationSelectionView view;

    @NonNull
    final Rect bounds = new Rect();
    int guideX = 0;
    int guideY = 0;

    /**
     * Null when no guide is shown; reset sets it back to null.
     */
    @Nullable
    Path guidePath;
    /**
     * Handle being dragged, or null when idle; getSnapMode turns null into NONE.
     */
    @Nullable
    AnnotationSelectionView.ResizeHandle activeHandle;
    @NonNull
    RectPair resizeBounds = new RectPair();

    /**
     * Snap allowance, line increase, color and width are read once here, so later changes to those
     * configuration values do not reach this instance.
     */
    public GuideLineRenderer(@NonNull AnnotationSelectionView view, @NonNull AnnotationEditingConfiguration configuration) {
        this.view = view;
        this.snapAllowance = configuration.getGuideSnapAllowance();
        this.guideLineIncrease = configuration.getGuideLineIncrease();

        this.guidePaint = new Paint();
        this.guidePaint.setColor(configuration.getGuideLineColor());
        // Stroke style so guide paths are drawn as outlines, not filled.
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeWidth(configuration.getGuideLineWidth());
        // Phase 0 starts the dash pattern at its first interval.
        this.guidePaint.setPathEffect(new DashPathEffect(configuration.getGuideLineIntervals(), 0));
    }

    /**
     * Call when a drag ends; invalidating the view makes the next draw run without a guide path.
     */
    public final void reset() {
        this.activeHandle = null;
        this.guidePath = null;
        this.view.invalidate();
    }

    /**
     * Chosen from the active handle by getSnapMode: corner handles get a diagonal mode,
     * edge-center handles a centered mode.
     */
    enum GuideSnapMode {
        NONE,
        CENTER_HORIZONTAL,
        CENTER_VERTICAL,
        DIAGONAL_MAIN,
        DIAGONAL_ANTI
    }

    /** Take a resize action and determine how the resized object should be snapped to the available guides.
     *
     * @return true if a correction was made, false otherwise.
     */
    static boolean snapToGuides(@NonNull AnnotationSelectionView.ResizeHandle handle, @NonNull RectPair resize, @NonNull RectF guide) {
        // boundsB receives offsets: each snapped edge becomes the target coordinate minus the
        // boundsA edge, so if boundsA.top is 60 and the target is 40, boundsB.top becomes -20. The
        // handle must not be null, since switching on a null enum throws NullPointerException.
        final RectF resizeAdjust = resize.boundsB;
        final RectF resizeOriginal = resize.boundsA;
        switch (handle) {
            // The new corner is where the diagonal through (left, top) and (right, bottom) meets
            // the horizontal line at guide.top. The resize therefore keeps its diagonal while top
            // and left move together; only the vertical overshoot is tested.
            case TOP_LEFT:
                if (resize.getTop() > guide.top) {
                    PointF placement =
                            GeometryUtils.lineIntersection(resize.getLeft(), resize.getTop(), resize.getRight(), resize.getBottom(), guide.left, guide.top, guide.right, guide.top);
                    resizeAdjust.top = placement.y - resizeOriginal.top;
                    resizeAdjust.left = placement.x - resizeOriginal.left;
                    return true;
                }
                break;
            // Uses the other diagonal, from (right, top) to (left, bottom), and moves top and
            // right.
            case TOP_RIGHT:
                if (resize.getTop() > guide.top) {
                    PointF placement =
                            GeometryUtils.lineIntersection(resize.getRight(), resize.getTop(), resize.getLeft(), resize.getBottom(), guide.left, guide.top, guide.right, guide.top);
                    resizeAdjust.top = placement.y - resizeOriginal.top;
                    resizeAdjust.right = placement.x - resizeOriginal.right;
                    return true;
                }
                break;
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case TOP_CENTER:
            // Edge handles clamp each of the four edges separately; any mix of them may be
            // adjusted in one call, and the result is true if at least one was.
            case BOTTOM_CENTER: {
                // 1. Top guide is below top of resize.
                boolean corrected = false;
                if (resize.getTop() > guide.top) {
                    resizeAdjust.top = guide.top - resizeOriginal.top;
                    corrected = true;
                }
                // 2. Bottom guide is above bottom of resize.
                if (resize.getBottom() < guide.bottom) {
                    resizeAdjust.bottom = guide.bottom - resizeOriginal.bottom;
                    corrected = true;
                }
                // 3. Left guide is right of left of resize.
                if (resize.getLeft() < guide.left) {
                    resizeAdjust.left = guide.left - resizeOriginal.left;
                    corrected = true;
                }
                // 4. Right guide is left of right of resize.
                if (resize.getRight() > guide.right) {
                    resizeAdjust.right = guide.right - resizeOriginal.right;
                    return true;
                }
                return corrected;
            }
            // Same anti-diagonal as TOP_RIGHT, cut at guide.bottom, moving bottom and left.
            case BOTTOM_LEFT:
                if (resize.getBottom() < guide.bottom) {
                    PointF placement =
                            GeometryUtils.lineIntersection(resize.getRight(), resize.getTop(), resize.getLeft(), resize.getBottom(), guide.left, guide.bottom, guide.right, guide.bottom);
                    resizeAdjust.bottom = placement.y - resizeOriginal.bottom;
                    resizeAdjust.left = placement.x - resizeOriginal.left;
                    return true;
                }
                break;
            // Same main diagonal as TOP_LEFT, cut at guide.bottom, moving bottom and right.
            case BOTTOM_RIGHT:
                if (resize.getBottom() < guide.bottom) {
                    PointF placement =
                            GeometryUtils.lineIntersection(resize.getLeft(), resize.getTop(), resize.getRight(), resize.getBottom(), guide.left, guide.bottom, guide.right, guide.bottom);
                    resizeAdjust.bottom = placement.y - resizeOriginal.bottom;
                    resizeAdjust.right = placement.x - resizeOriginal.right;
                    return true;
                }
                break;
        }

        // Reached when a corner did not overshoot its guide or the handle matches no case above;
        // boundsB is left unchanged then.
        return false;
    }

    @NonNull
    static GuideSnapMode getSnapMode(@Nullable AnnotationSelectionView.ResizeHandle resizeState) {
        // No active drag means no guide applies.
        if (resizeState == null) {
            return GuideSnapMode.NONE;
        }
        switch (resizeState) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return GuideSnapMode.DIAGONAL_MAIN;
            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return GuideSnapMode.DIAGONAL_ANTI;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                return GuideSnapMode.CENTER_HORIZONTAL;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                return GuideSnapMode.CENTER_VERTICAL;
        }
        // Any handle not listed above gets no guide.
        return GuideSnapMode.NONE;
    }
}
