package com.pspdfkit.framework.views.page;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.CreationModeHandler;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.ModeHandlerView;
import com.pspdfkit.framework.NoteAnnotationView;
import com.pspdfkit.framework.PageLayout2;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.SelectionController;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the document view: sized and placed by the document view's controller at the page's
 * current zoom, it holds the page view that draws the page and lays out page-anchored children.
 */
public final class PageLayout extends PageLayout2 implements PageView.AnnotationTouchListener {

    @NonNull private final DocumentView parentView;
    @NonNull private final State state;
    @NonNull private final PageView pageView;
    @NonNull private final PSPDFConfiguration configuration;
    @NonNull private final EventBus eventBus;
    @Nullable private SelectionController pageEditor;
    @Nullable private ModeHandlerView modeHandlerView;

    public PageLayout(@NonNull DocumentView parentView, @NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex,
                      @NonNull Size pageSize, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        super(parentView.getContext());
        this.parentView = parentView;
        this.state = new State(document, pageIndex, pageSize);
        // hideAnnotation and showAnnotation refresh the page through this link.
        state.owner = this;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.pageView = new PageView(this, this, configuration, eventBus);
        addView(pageView);
    }

    @NonNull
    public State getState() {
        return state;
    }

    @NonNull
    public DocumentView getParentView() {
        return parentView;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
    }

    /**
     * The page's annotation selection, made on first use with the page's annotations; the
     * annotation types it lets the user edit follow the licence, the configuration and the
     * document's permissions.
     */
    @NonNull
    public SelectionController getPageEditor() {
        // Built once per layout and registered as a selection listener only that once.
        if (pageEditor == null) {
            pageEditor = new SelectionController(this, configuration, parentView.getAnnotationManager());
            pageEditor.eventBus = eventBus;
            pageEditor.annotationsOnPage = state.document.getAnnotationProvider().getAnnotations(state.pageIndex);
            pageEditor.updateEditableTypes(state.document);
            parentView.getAnnotationManager().registerAnnotationSelectedListener(pageEditor);
        }
        return pageEditor;
    }

    /**
     * Hands the page's touches to the handler of an annotation creation mode, over the page; null
     * ends the mode there (the handler makes its annotations).
     */
    public void setModeHandler(@Nullable CreationModeHandler handler) {
        // At most one mode handler view sits on the page: the old one is recycled and removed
        // before a new one is added.
        if (modeHandlerView != null) {
            modeHandlerView.recycle();
            removeView(modeHandlerView);
            modeHandlerView = null;
        }
        if (handler != null) {
            modeHandlerView = new ModeHandlerView(getContext(), eventBus);
            // Added after the page view, it is drawn over the page and gets touches before it.
            addView(modeHandlerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The view knows its handler before attach runs, so getModeHandler already returns it
            // during attach.
            modeHandlerView.currentModeHandler = handler;
            handler.attach(modeHandlerView, eventBus);
        }
    }

    /** The handler of the mode active on the page (an annotation tool or text selection), or null. */
    @Nullable
    public CreationModeHandler getModeHandler() {
        return modeHandlerView == null ? null : modeHandlerView.getCurrentModeHandler();
    }

    /** The view of a note on this page, if the note has one. */
    @Nullable
    public NoteAnnotationView getNoteView(@NonNull NoteAnnotation note) {
        for (int i = 0; i < getChildCount(); i++) {
            // Compares by identity: only this very annotation object matches.
            if (getChildAt(i) instanceof NoteAnnotationView && ((NoteAnnotationView) getChildAt(i)).getAnnotation() == note) {
                return (NoteAnnotationView) getChildAt(i);
            }
        }
        return null;
    }

    @NonNull
    public NoteAnnotationView createNoteView(@NonNull NoteAnnotation note) {
        // Not added to this layout; the caller does that.
        NoteAnnotationView view = new NoteAnnotationView(getContext());
        view.setAnnotation(note);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The zoom is read at measure, so children laid out after it see the current zoom. The
        // size is whatever the parent gives.
        state.zoomScale = parentView.getZoomScale(state.pageIndex);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public float getZoomScale() {
        return state.zoomScale;
    }

    /** The matrix from PDF coordinates of this page to this layout's pixels. */
    @NonNull
    @Override
    public Matrix computeMatrix(@Nullable Matrix matrix) {
        return parentView.getPageMatrix(state.pageIndex, matrix);
    }

    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix matrix) {
        return computeMatrix(matrix);
    }

    /** The whole page in PDF coordinates (top above bottom). */
    @Override
    public RectF getPDFRect() {
        Size size = state.document.getPageSize(state.pageIndex);
        // A 612 x 792 page gives (0, 792, 612, 0).
        return new RectF(0, size.height, size.width, 0);
    }

    public void addPageUpdateListener(@NonNull PageView.PageUpdateListener listener) {
        pageView.addListener(listener);
    }

    /**
     * Brings the page's rendering up to date with its zoom: while a zoom is in progress the
     * rendering at hand is stretched; once it has finished the page is rendered sharp again.
     */
    public void updateRendering(boolean zoomFinished) {
        state.zoomScale = parentView.getZoomScale(state.pageIndex);
        if (zoomFinished) {
            // The page is rendered again first; the tiles are updated after it.
            pageView.renderer.render();
            pageView.tileLayer.update();
        }
        // The drawables over the page follow its zoom.
        pageView.setTransformation(pageView.drawableLayer.pdfToViewTransformation);
        for (List<PSPDFDrawable> drawables : pageView.drawableLayer.drawables.values()) {
            for (PSPDFDrawable drawable : drawables) {
                drawable.updatePDFToViewTransformation(pageView.drawableLayer.pdfToViewTransformation);
            }
        }
        pageView.invalidate();
    }

    /** Draws the page again; with reRender the page content is rendered again as well. */
    public void refresh(boolean reRender) {
        if (reRender) {
            // Drops the current rendering so that the render which follows makes a new one.
            pageView.renderer.invalidateRendering();
            updateRendering(true);
        }
        // Without reRender, this redraw is all that happens.
        pageView.invalidate();
    }

    /** The rectangle (in this layout's pixels) of the link at a point of this layout, if any. */
    @Nullable
    public RectF getLinkRectAt(int x, int y) {
        return pageView.annotationLayer.getLinkRectAt(x, y);
    }

    /**
     * The rectangle (in this layout's pixels) a double tap at the point zooms to: the link there,
     * if any; otherwise none, and the controller zooms by its own factor.
     */
    @Nullable
    public RectF getZoomRect(int x, int y) {
        return getLinkRectAt(x, y);
    }

    @Override
    public boolean handleTouch(@Nullable MotionEvent event, @Nullable PointF pdfCoordinates, @Nullable Annotation annotation) {
        // Every touch goes to the document view, tagged with this page's index.
        return parentView.onPageTouched(state.pageIndex, event, pdfCoordinates, annotation);
    }

    @Override
    public void onPageChanged(@NonNull PageView pageView, int changeFlags) {
    }

    /** What the page's views share: the document, the page, its size at zoom 1 and its zoom. */
    public static final class State {
        @NonNull public final PSPDFDocument document;
        public final int pageIndex;
        /** The page's size in view pixels at zoom 1. */
        @NonNull public final Size pageRect;
        /**
         * 1 until the first measure or rendering update.
         */
        public float zoomScale = 1f;
        /** The annotations (by object number) that the page rendering leaves out. */
        @NonNull public final ArrayList<Integer> hiddenAnnotationIds = new ArrayList<>();
        private PageLayout owner;

        State(@NonNull PSPDFDocument document, int pageIndex, @NonNull Size pageRect) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageRect = pageRect;
        }

        /** Leaves the annotation out of the page rendering (a view shows it instead). */
        public void hideAnnotation(@NonNull Annotation annotation) {
            // Only a change re-renders the page; hiding an annotation twice does nothing.
            if (!hiddenAnnotationIds.contains(annotation.getObjectNumber())) {
                hiddenAnnotationIds.add(annotation.getObjectNumber());
                owner.refresh(true);
            }
        }

        public void showAnnotation(@NonNull Annotation annotation) {
            // Boxed, so this is remove(Object) by value, not remove(int) by index. The page
            // re-renders only if the id was there.
            if (hiddenAnnotationIds.remove(Integer.valueOf(annotation.getObjectNumber()))) {
                owner.refresh(true);
            }
        }
    }
}
