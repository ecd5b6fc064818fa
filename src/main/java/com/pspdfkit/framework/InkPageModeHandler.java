/*
 * Collects finger strokes on a page and turns them into ink annotations. onTouchEvent builds
 * InkStroke objects whose points are stored at zoom 1. Finishing a stroke marks it pending and,
 * through scheduleRender, posts renderTask, which draws every non-NONE stroke into the
 * InkRenderCache bitmap on a computation thread and publishes the result on the main thread.
 * drawOverlay blits that bitmap while it still matches the visible rect and draws the other
 * strokes live; otherwise it redraws every path. attach must run before touches or drawing, since
 * it sets viewHolder, pageLayout and pageMatrix.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This is the main ink drawing handler.
 * It is used to draw ink strokes on a separate overlay above the PDF page.
 * The current stroke is rendered directly above the page overlay,
 * and stroke previews are rendered in background with a slight delay.
 */
public final class InkPageModeHandler implements AnnotationCreationHandler {

    // Whether the touch has left the view bounds.
    private boolean outsideBounds = false;

    // Distance to the page border which we still accept line points in
    // this prevents lines from going completely off view.
    private float edgeMargin;

    @NonNull
    private final AnnotationCreationPresenter modeController;

    @NonNull
    protected final Paint strokePaint = new Paint();
    /**
     * Every stroke of the session in drawing order. startStroke appends to it and only
     * ACTION_CANCEL removes from it, and createAnnotations walks it in this order to group
     * neighbouring strokes.
     */
    @NonNull final List<InkStroke> strokes = new ArrayList<>();

    /**
     * visibleRect and zoom are reread from pageLayout in attach, transformOverlay and drawOverlay.
     * pageMatrix maps PDF to view coordinates and is set in attach and transformOverlay.
     */
    final Rect visibleRect = new Rect();
    @NonNull final Matrix pageMatrix = new Matrix();
    float zoom;
    ModeHandlerView viewHolder;
    PageLayout pageLayout;
    private PSPDFDocument document;
    @IntRange(from = 0) private int pageIndex;

    // Cache for background rendering.
    final InkRenderCache renderCache;

    private Runnable renderTask = new Runnable() {
        @UiThread
        @Override public final void run() {
            final InkPageModeHandler handler = InkPageModeHandler.this;
            // Unsubscribes any earlier render and clears dirty, so drawOverlay draws live until
            // this render publishes its bitmap.
            handler.cancelRender();

            final InkRenderCache renderCache = handler.renderCache;
            final Rect rect = handler.visibleRect;
            final List<InkStroke> strokesCopy = handler.strokes;
            final Matrix matrix = handler.pageMatrix;

            Completable render;
            // With no strokes nothing is drawn, but completion still clears renderSubscription and
            // refreshes the view.
            if (strokesCopy.size() == 0) {
                render = Completable.complete();
            } else {
                renderCache.dirty = false;
                final Rect renderRect = new Rect(rect);
                // The rect and stroke list are copied on the main thread because touch handling
                // keeps changing the originals while the map step runs on another thread.
                final List<InkStroke> finalStrokesCopy = new ArrayList<>(strokesCopy);
                final List<InkStroke> renderedStrokes = new ArrayList<>();
                renderCache.matrix.set(matrix);

                GlobalState.getServiceFactory();
                render = Observable.just(renderCache.bitmap)
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<Bitmap, Bitmap>() {
                            @Override
                            public Bitmap call(Bitmap bitmap) {
                                // Locked on the cache because its canvas and bitmap are changed
                                // here off the main thread.
                                synchronized (renderCache) {
                                    // A bitmap is reused only when its size equals the render
                                    // rect, and it is then cleared to transparent. Otherwise the
                                    // old one is recycled and a new ARGB_8888 bitmap of the rect
                                    // size is bound to the cache canvas.
                                    if (bitmap == null ||
                                            bitmap.getWidth() != renderRect.width() ||
                                            bitmap.getHeight() != renderRect.height()) {
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        bitmap = Bitmap.createBitmap(
                                                renderRect.width(),
                                                renderRect.height(),
                                                Bitmap.Config.ARGB_8888);
                                        renderCache.canvas.setBitmap(bitmap);
                                    } else {
                                        renderCache.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    }

                                    renderCache.canvas.save();
                                    // Shifting by the rect origin puts view pixel (left, top) at
                                    // bitmap (0, 0). For example, with a rect starting at (0,
                                    // 300), a stroke at y=350 lands on bitmap row 50; drawOverlay
                                    // translates back by the same origin.
                                    renderCache.canvas.translate(-renderRect.left, -renderRect.top);
                                    for (InkStroke stroke : finalStrokesCopy) {
                                        // Only pending or already rendered strokes are baked in;
                                        // the stroke still being drawn stays NONE and is painted
                                        // live by drawOverlay. The drawn ones are remembered so
                                        // that only they get marked rendered.
                                        if (stroke.state != StrokeState.STATE_NONE) {
                                            stroke.draw(renderCache.canvas, renderCache.paint, renderCache.matrix);
                                            renderedStrokes.add(stroke);
                                        }
                                    }
                                    renderCache.canvas.restore();
                                    return bitmap;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Bitmap>() {
                            @UiThread
                            @Override
                            public void call(Bitmap bitmap) {
                                // On the main thread the drawn strokes are marked rendered, which
                                // makes drawOverlay skip them when it blits. The bitmap, its rect
                                // and dirty are then published together.
                                for (InkStroke stroke : renderedStrokes) {
                                    stroke.state = StrokeState.STATE_RENDERED;
                                }
                                renderCache.bitmap = bitmap;
                                renderCache.renderedRect = renderRect;
                                renderCache.dirty = true;
                            }
                        })
                        .doOnUnsubscribe(new Action0() {
                            @UiThread
                            @Override
                            public void call() {
                                // When the chain is unsubscribed, as cancelRender does, the
                                // strokes of this snapshot go back to pending so the next render
                                // draws them again.
                                for (InkStroke stroke : finalStrokesCopy) {
                                    stroke.state = StrokeState.STATE_PENDING;
                                }
                            }
                        }).toCompletable();
            }

            // Both outcomes clear renderSubscription and request a redraw. On error the bitmap is
            // also freed, so drawOverlay falls back to live drawing.
            handler.renderSubscription = render.subscribe(new Action0() {
                @Override
                public void call() {
                    handler.renderSubscription = null;
                    handler.viewHolder.refreshModeHandler();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handler.renderSubscription = null;
                    handler.renderCache.recycle();
                    handler.viewHolder.refreshModeHandler();
                }
            });
        }
    };

    // Last accepted touch position.
    private float lastX, lastY;
    /**
     * Non-null while a render is in flight; cancelRender unsubscribes it.
     */
    Subscription renderSubscription;
    // Active stroke that is being drawn by the user.
    @Nullable private InkStroke currentStroke = null;

    public InkPageModeHandler(@NonNull AnnotationCreationPresenter annotationController) {
        modeController = annotationController;
        // Round joins and caps give strokes rounded tips and make single-point strokes show as
        // dots. InkRenderCache takes its own copy of this paint, so the background render doesn't
        // change the paint drawOverlay uses.
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        renderCache = new InkRenderCache(strokePaint);
    }

    @Override
    public void attach(@NonNull ModeHandlerView holder, EventBus documentEventBus) {
        // Captures the page index, document, PDF-to-view matrix, visible rect and zoom from the
        // parent layout, then registers with the presenter.
        viewHolder = holder;
        pageLayout = holder.getParentView();
        pageIndex = pageLayout.getState().pageIndex;
        document = pageLayout.getState().document;
        pageLayout.getPdfToViewTransformation(pageMatrix);
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoomScale;
        modeController.addRequest(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press always starts a new stroke at the raw touch point, without clamping.
                startStroke(motionEvent.getX(), motionEvent.getY());
                viewHolder.refreshModeHandler();
                return true;
            case MotionEvent.ACTION_MOVE:
                final float x = motionEvent.getX(), y = motionEvent.getY();

                // The first move outside the layout is still handled: it sets outsideBounds, falls
                // through, adds the clamped point and finishes the stroke. Later outside moves are
                // ignored until the touch comes back, and a fresh stroke then starts at that
                // point.
                if (!(GeometryUtils.isInRange(x, pageLayout.getWidth()) && GeometryUtils.isInRange(y, pageLayout.getHeight()))) {
                    if (!outsideBounds) {
                        outsideBounds = true;
                    } else {
                        viewHolder.refreshModeHandler();
                        return true;
                    }
                } else if (outsideBounds) {
                    // Start new line segment.
                    startStroke(x, y);
                    viewHolder.refreshModeHandler();
                    return true;
                }

                // Allow lines to go up to the very edge but not further.
                final float clampX = GeometryUtils.clamp(x, edgeMargin, pageLayout.getWidth() - edgeMargin);
                final float clampY = GeometryUtils.clamp(y, edgeMargin, pageLayout.getHeight() - edgeMargin);

                final float dx = Math.abs(clampX - lastX);
                final float dy = Math.abs(clampY - lastY);

                // A point is skipped when it is within 4 px of the last accepted point on both
                // axes, which thins the path. A move from (100,100) to (103,102) is dropped, while
                // one to (105,100) is kept. The exit point is always kept.
                if (outsideBounds || dx > 4.0f || dy > 4.0f) {
                    if (currentStroke != null) {
                        currentStroke.addPoint(new PointF(clampX, clampY));
                    }
                    lastX = clampX;
                    lastY = clampY;

                    // If we just went outside the bounds, close path.
                    if (outsideBounds) {
                        finishStroke();
                    }
                }

                viewHolder.refreshModeHandler();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting ends the stroke but leaves it in strokes, so it becomes part of an
                // annotation later.
                finishStroke();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the stroke only while it is unfinished; strokes
                // already pending or rendered stay.
                if (currentStroke != null && currentStroke.state == StrokeState.STATE_NONE) {
                    strokes.remove(currentStroke);
                    currentStroke = null;
                }
                return true;
        }

        // Any other action is consumed as well.
        return true;
    }

    @UiThread
    private void startStroke(float x, float y) {
        outsideBounds = false;
        lastX = x;
        lastY = y;

        // Half the thickness, mapped to view scale through pageMatrix, so a clamped stroke's outer
        // edge reaches the layout border.
        edgeMargin = MatrixUtils.mapScale(modeController.getThickness(), pageMatrix) / 2;
        // Color and thickness are read from the presenter when a stroke starts, so later changes
        // affect only new strokes.
        currentStroke = new InkStroke(modeController.getColor(), modeController.getThickness());
        currentStroke.addPoint(new PointF(x, y));
        strokes.add(currentStroke);
    }

    /** Close and prepare current stroke for rendering. */
    @UiThread
    private void finishStroke() {
        // With no current stroke, for example after a cancel, a render is still scheduled.
        if (currentStroke != null) {
            currentStroke.state = StrokeState.STATE_PENDING;
        }
        scheduleRender();
    }

    @Override
    public void transformOverlay(@NonNull Matrix matrix) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoomScale;

        // The matrix is copied, not kept, because the caller owns the instance passed in.
        if (!pageMatrix.equals(matrix)) {
            pageMatrix.set(matrix);
        }

        // There could be size changes or other transformations which might shift the view size.
        // In this case, trigger a rerender.
        if (!renderCache.renderedRect.equals(visibleRect)) {
            scheduleRender();
        }
    }

    /** Draws the overlay into the view port. */
    @Override public void drawOverlay(Canvas canvas) {
        final Rect visibleRect = this.visibleRect;
        final Matrix matrix = this.pageMatrix;
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoomScale;

        // First try to draw from cache if we have one.
        final boolean hasCachedRender = renderCache.dirty &&
                renderCache.bitmap != null &&
                renderCache.renderedRect.equals(visibleRect);
        // The bitmap is used only when a render has been published, the bitmap still exists and it
        // was made for exactly this visible rect. After a scroll or resize the rect differs, and
        // everything is drawn live until the rerender from transformOverlay lands.
        if (hasCachedRender) {
            // Render page backbuffer.
            canvas.save();
            // The bitmap was drawn shifted by -left, -top, so translating by the rect origin puts
            // it back in place.
            canvas.translate(visibleRect.left, visibleRect.top);
            canvas.drawBitmap(renderCache.bitmap, 0, 0, null);
            canvas.restore();
            // Strokes not baked into the bitmap, such as the one in progress, are drawn over it.
            for (InkStroke stroke : strokes) {
                if (stroke.state != StrokeState.STATE_RENDERED) {
                    stroke.draw(canvas, strokePaint, matrix);
                }
            }
        } else {
            // Draw normally without bitmap cache.
            canvas.save();
            canvas.clipRect(visibleRect, Region.Op.INTERSECT);
            final float s = zoom;
            // Points are stored at zoom 1, so scaling the canvas by zoom brings them to screen
            // size. At zoom 2, a mapped width of 6 is set to 3 and doubled back by the canvas.
            canvas.scale(s, s);
            // The canvas is already scaled, so the stroke width is divided by the zoom.
            for (InkStroke stroke : strokes) {
                strokePaint.setColor(stroke.color);
                strokePaint.setStrokeWidth(MatrixUtils.mapScale(stroke.strokeWidth, matrix) / zoom);
                // A single-point stroke has no curve in its path, so it is drawn as a dot.
                if (stroke.points.size() == 1) {
                    canvas.drawPoint(stroke.points.get(0).x, stroke.points.get(0).y, strokePaint);
                    continue;
                }
                canvas.drawPath(stroke.path, strokePaint);
            }
            canvas.restore();
        }
    }

    /**
     * Commits the session: it stops rendering, turns the strokes into annotations and registers
     * this handler with the view holder. On page changes the listener refreshes the layout, clears
     * the holder's handler and frees the bitmap. Always returns false.
     */
    @Override public boolean isTouchBlocked() {
        cancelRender();
        createAnnotations();
        //noinspection ConstantConditions
        viewHolder.setPageModeHandlerViewHolder(this);
        pageLayout.addPageUpdateListener(new PageView.PageUpdateListener() {
            @Override public void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex) {
                pageLayout.refresh(false);
                viewHolder.pageModeHandler = null;
                renderCache.recycle(); // Free this stupid thing.
            }
        });
        return false;
    }

    @Override public boolean onEnterMode() {
        // Runs the commit above, then withdraws the request made in attach.
        isTouchBlocked();
        modeController.removeRequest(this);
        return false;
    }

    @Override public boolean onExitMode() {
        // Cancels rendering, commits strokes as annotations, detaches from the view holder and
        // presenter, and frees the bitmap.
        cancelRender();
        createAnnotations();
        viewHolder.pageModeHandler = null;
        modeController.cancelRequest(this);
        renderCache.recycle(); // Free this stupid thing.
        return false;
    }

    @NonNull @Override public AnnotationToolType getType() {
        return AnnotationToolType.INK_ANNOTATIONS;
    }

    @NonNull @Override public AnnotationCreationMode getCreationMode() {
        return AnnotationCreationMode.INK;
    }

    //region Stroke
    final class InkStroke {
        /**
         * Fixed at creation; createAnnotations compares both to group strokes into annotations.
         */
        final int color, strokeWidth;

        /**
         * Points in view coordinates divided by zoom, that is at zoom 1; path holds the same
         * points as a smoothed curve.
         */
        List<PointF> points = new ArrayList<>(500);
        Path path = new Path();
        /** Render state of this stroke. */
        @NonNull public int state = StrokeState.STATE_NONE;

        // Temporary rendering utilities.
        private final Path transformedPath = new Path();
        /**
         * Reused on every draw, so drawing allocates no new Path or Matrix.
         */
        private final Matrix scaleMatrix = new Matrix();

        public InkStroke(int color, int strokeWidth) {
            this.color = color;
            this.strokeWidth = strokeWidth;
        }

        /** Add a new point to this stroke. This will scale the point to zoom 1. */
        @UiThread
        protected final void addPoint(PointF point) {
            // Dividing by zoom stores the point at zoom 1; touch (200, 100) at zoom 2 becomes
            // (100, 50). The PointF passed in is changed in place.
            point.set(point.x / zoom, point.y / zoom);
            if (points.isEmpty()) {
                path.moveTo(point.x, point.y);
            } else {
                // Smooth the path with quadratic segments.
                PointF last = points.get(points.size() - 1);
                // Each new point uses the previous point as control and ends the curve at their
                // midpoint. Last (0,0) and new (10,4) add a curve to (5,2), so the path stops half
                // a segment short of the newest point.
                path.quadTo(last.x, last.y, (point.x + last.x) / 2.f, (point.y + last.y) / 2.f);
            }
            points.add(point);
        }

        /** Renders the stroke scaled by the current zoom. */
        @UiThread
        protected final void draw(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull Matrix transformMatrix) {
            paint.setColor(color);
            // Width is mapped through the given matrix at full size, since this canvas is not
            // scaled, unlike the live branch of drawOverlay.
            paint.setStrokeWidth(MatrixUtils.mapScale(strokeWidth, transformMatrix));

            // A single point is drawn as a dot.
            if (points.size() == 1) {
                PointF point = points.get(0);
                canvas.drawPoint(point.x * zoom, point.y * zoom, paint);
            } else {
                // Use paths instead.
                scaleMatrix.setScale(zoom, zoom);
                path.transform(scaleMatrix, transformedPath);
                canvas.drawPath(transformedPath, paint);
            }
        }

        /** @return A copy of the points of this stroke, mapped with the given matrix. */
        @NonNull
        protected final List<PointF> copyTransformedPoints(@NonNull Matrix toPageMatrix) {
            // Each point is scaled back to view coordinates and then mapped through the inverse of
            // toPageMatrix by MatrixUtils.unmapPoints, giving PDF page coordinates for the
            // annotation.
            List<PointF> pageLines = new ArrayList<>(points);
            for (PointF line : pageLines) {
                line.set(line.x * zoom, line.y * zoom);
            }
            MatrixUtils.unmapPoints(pageLines, toPageMatrix);
            return pageLines;
        }
    }

    // Stroke render state.
    @interface StrokeState {
        /** Not rendered into the cached bitmap. */
        int STATE_NONE = 1;
        /** Finished and waiting for the background render. */
        int STATE_PENDING = 2;
        /** Rendered into the cached bitmap. */
        int STATE_RENDERED = 3;
    }

    // Caches rendered strokes into a bitmap.
    static final class InkRenderCache implements Releasable {
        /**
         * Set true when a render is published and false by cancelRender or when a new render
         * starts; drawOverlay reads the bitmap only while it is true.
         */
        public boolean dirty = false;

        @Nullable Bitmap bitmap = null;
        /**
         * The visible rect the bitmap was drawn for; drawOverlay and transformOverlay compare it
         * with the current one.
         */
        @NonNull Rect renderedRect = new Rect();

        // Temporary objects.
        @NonNull final Matrix matrix = new Matrix();
        @NonNull final Canvas canvas = new Canvas();
        @NonNull final Paint paint;

        public InkRenderCache(Paint paint) {
            this.paint = new Paint(paint);
        }

        @Override
        public void recycle() {
            // Nulls the reference after recycling, so repeated calls do nothing.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    //endregion

    private void createAnnotations() {
        // Exit if there are no strokes.
        if (strokes.isEmpty()) {
            return;
        }

        List<InkAnnotation> annotations = new ArrayList<>(strokes.size());

        InkAnnotation currentAnnotation = null;
        ArrayList<List<PointF>> lines = null;

        for (InkStroke stroke : strokes) {
            // Neighbouring strokes with the same color and width share one annotation, and any
            // change starts a new one. Strokes red/2, red/2, blue/2, red/2 give three annotations
            // holding 2, 1 and 1 lines.
            if (currentAnnotation == null ||
                    currentAnnotation.getColor() != stroke.color || currentAnnotation.getLineWidth() != stroke.strokeWidth) {
                currentAnnotation = new InkAnnotation(pageIndex);
                annotations.add(currentAnnotation);
                currentAnnotation.setColor(stroke.color);
                currentAnnotation.setLineWidth(stroke.strokeWidth);
                // Each new annotation is handed to the presenter as soon as it is created.
                modeController.addAnnotation(currentAnnotation);

                lines = new ArrayList<>();
            }

            // The shared lines list is set again after each stroke, so the annotation holds all of
            // its lines so far.
            lines.add(stroke.copyTransformedPoints(pageMatrix));
            currentAnnotation.setLines(lines);
        }

        for (InkAnnotation annotation : annotations) {
            // Only annotations with lines are added to the page, prepared for saving, attached and
            // reported to analytics.
            if (annotation.getLines().size() != 0) {
                document.getInternal().annotationProvider.addAnnotationToPage(annotation);
                annotation.prepareForSave();
                //noinspection ConstantConditions
                AnnotationHelper.attachAnnotation(document.getInternal(), modeController.getInternalManager(), annotation);
                GlobalState.getAnalytics().newEvent("create_annotation").withAnnotation(annotation).send();
            }
        }
    }

    final void cancelRender() {
        // Clearing dirty makes drawOverlay stop using the cached bitmap until a new render
        // publishes.
        renderCache.dirty = false;
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
        }
    }

    /** Schedules a background render of the strokes after a short delay. */
    private void scheduleRender() {
        // Removing the pending task first makes this a debounce. Calls within 100 ms keep pushing
        // the render back, so a burst of finished strokes or transforms causes one render.
        pageLayout.removeCallbacks(renderTask);
        pageLayout.postDelayed(renderTask, 100);
    }
}
