/*
 * Reads the page's annotations lazily from the document's annotation provider and caches them
 * together with one LinkAnnotationDrawer per link; onAnnotationUpdated and recycle drop the cache
 * so the next use reloads it. draw maps boxes through the parent view's PDF-to-view matrix, and
 * hit tests walk the same list backwards so the last-drawn annotation wins. Taps arrive through
 * gestureReceiver: the touch callback first gets the annotation and its PDF point, and a link's
 * action runs only if the callback returns false.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's annotations from the document's annotation model. The page rendering leaves notes
 * out, so this layer draws them (as a square in the note's colour), and the links in the colours
 * of the configuration's annotation rendering, if it has one; it also finds the annotation and the
 * link under a touch, and carries out a tapped link's action unless the page's listeners took the tap.
 */
public final class PageAnnotationLayer extends PageView.PageViewBase {

    @NonNull public final TouchDispatcher gestureReceiver = new AnnotationGestureReceiver();
    @NonNull private final AnnotationTouchCallback touchCallback;
    @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch matrix and rectangle shared by draw and the hit tests. Each call overwrites them,
     * and after a hit, rect holds the found box in view pixels.
     */
    @NonNull private final Matrix matrix = new Matrix();
    @NonNull private final RectF rect = new RectF();
    @Nullable private List<Annotation> annotations;
    @NonNull private final List<AnnotationDrawer> linkDrawers = new ArrayList<>();
    @NonNull private final PSPDFConfiguration configuration;
    @NonNull private final EventBus eventBus;

    public PageAnnotationLayer(@NonNull PageView pageView, @NonNull PSPDFConfiguration configuration,
                               @NonNull PageLayout.State pageState, @NonNull EventBus eventBus,
                               @NonNull AnnotationTouchCallback touchCallback) {
        super(pageView, pageState);
        this.touchCallback = touchCallback;
        this.configuration = configuration;
        this.eventBus = eventBus;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
    }

    @NonNull
    private List<Annotation> getAnnotations() {
        if (annotations == null) {
            // Rebuilding the link drawers together with the list keeps each drawer's annotation
            // the same object as the list entry, which onSingleTap compares by identity.
            annotations = pageState.document.getAnnotationProvider().getAnnotations(pageIndex);
            linkDrawers.clear();
            for (Annotation annotation : annotations) {
                if (annotation.getType() == AnnotationType.LINK) {
                    linkDrawers.add(new LinkAnnotationDrawer((LinkAnnotation) annotation));
                }
            }
        }
        return annotations;
    }

    /** Draws the page's notes and links, in the page view's pixels. */
    public void draw(@NonNull Canvas canvas) {
        pageView.getParentView().getPdfToViewTransformation(matrix);
        AnnotationRenderConfiguration renderConfiguration = configuration.getAnnotationRenderConfiguration();
        for (AnnotationDrawer drawer : getLinkDrawers()) {
            // Every drawer is given the current matrix, but links are drawn only when the
            // configuration has an annotation render configuration.
            drawer.updatePdfToViewTransformation(matrix);
            if (renderConfiguration != null) {
                drawer.draw(pageView.getContext(), renderConfiguration, canvas);
            }
        }
        for (Annotation annotation : getAnnotations()) {
            if (annotation.getType() != AnnotationType.NOTE) {
                continue;
            }
            annotation.getBoundingBox(rect);
            // The bounding box is in PDF coordinates; mapping it turns it into this view's pixels
            // under the parent view's current transformation.
            matrix.mapRect(rect);
            // A colour of 0 counts as unset and falls back to yellow.
            int color = annotation.getColor() == 0 ? Color.YELLOW : annotation.getColor();
            // XOR with 0xFFFFFF flips the red, green and blue bits but keeps alpha: 0xFFFFFF00
            // becomes 0xFF0000FF.
            fillPaint.setColor(invertColors ? color ^ 0xFFFFFF : color);
            strokePaint.setColor(invertColors ? Color.WHITE : Color.DKGRAY);
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, strokePaint);
        }
    }

    /** The annotation under a point of the page view, topmost first, if any. */
    @Nullable
    private Annotation getAnnotationAt(float x, float y, @Nullable AnnotationType type) {
        pageView.getParentView().getPdfToViewTransformation(matrix);
        List<Annotation> pageAnnotations = getAnnotations();
        // Walks from the end because later entries are drawn over earlier ones; a null type
        // accepts any annotation.
        for (int i = pageAnnotations.size() - 1; i >= 0; i--) {
            Annotation annotation = pageAnnotations.get(i);
            if (type != null && annotation.getType() != type) {
                continue;
            }
            annotation.getBoundingBox(rect);
            matrix.mapRect(rect);
            if (rect.contains(x, y)) {
                return annotation;
            }
        }
        return null;
    }

    /** The rectangle (page view pixels) of the link under a point, if any. */
    @Nullable
    public RectF getLinkRectAt(float x, float y) {
        Annotation link = getAnnotationAt(x, y, AnnotationType.LINK);
        // Copies rect, which getAnnotationAt left holding the hit link's mapped box, so the
        // caller's rectangle is not overwritten by the next draw or hit test.
        return link == null ? null : new RectF(rect);
    }

    @NonNull
    private List<AnnotationDrawer> getLinkDrawers() {
        getAnnotations();
        return linkDrawers;
    }

    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Updates to other pages are ignored. For this page the cache is dropped, and the redraw
        // reloads it.
        if (annotation.getPageIndex() == pageIndex) {
            annotations = null;
            pageView.invalidate();
        }
    }

    @Override
    public void recycle() {
        annotations = null;
    }

    /** Offers taps on annotations to the page's touch listener. */
    private final class AnnotationGestureReceiver extends GestureListenerBase {

        @Override
        public boolean wantsTap(MotionEvent event) {
            // Claims the tap whenever any annotation lies under it, not only a link.
            return getAnnotationAt(event.getX(), event.getY(), null) != null;
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            Annotation annotation = getAnnotationAt(event.getX(), event.getY(), null);
            if (annotation == null) {
                return false;
            }
            PointF pdfPoint = new PointF(event.getX(), event.getY());
            // Turns the view point back into PDF coordinates for the callback.
            MatrixUtils.unmapPoint(pdfPoint, pageView.getPDFToPageViewTransformation());
            boolean handled = touchCallback.onAnnotationTouched(annotation, event, pdfPoint);
            for (AnnotationDrawer drawer : getLinkDrawers()) {
                // A link's own action runs only when the callback did not handle the tap; the
                // return value reports the callback's answer alone.
                if (!handled && drawer.annotation == annotation) {
                    drawer.executeAction(eventBus);
                }
            }
            return handled;
        }
    }

    public interface AnnotationTouchCallback {
        boolean onAnnotationTouched(Annotation annotation, MotionEvent event, PointF pdfCoordinates);
    }
}
