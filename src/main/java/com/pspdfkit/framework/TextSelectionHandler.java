/*
 * Base class for text markup tools that turn a drag over page text into a markup annotation.
 * onTouchEvent tracks the drag rectangle, asks the page's text parser for text rects on the
 * touched lines, trims them to the drag and keeps them as PageRect entries holding page and screen
 * rects. drawOverlay paints these rects, and transformOverlay keeps their screen side in step with
 * the page matrix. On release the rects either extend the last annotation, when its color and type
 * still match, or go into a new one from the subclass's createAnnotation, which is added to the
 * page asynchronously. attach must run first, since it sets the layout, document and page index.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action0;
import rx.android.schedulers.AndroidSchedulers;

public abstract class TextSelectionHandler implements AnnotationCreationHandler {
    /**
     * Holds the drag's start corner in left/top and its current corner in right/bottom, so it may
     * be inverted; selectionRect is its sorted copy.
     */
    @NonNull private final RectF downRect = new RectF();
    @NonNull private final RectF selectionRect = new RectF();
    /**
     * Static, so one paint is shared by every instance. Multiply blending darkens the page content
     * under the highlight instead of covering it.
     */
    @NonNull private static final Paint highlightPaint = new Paint();
    @NonNull private final AnnotationCreationPresenter modeController;
    @IntRange(from = 0) protected int pageIndex;
    @NonNull private PSPDFDocument document;
    /**
     * Text rects of the current drag. When the parser finds nothing on a move, the rects from the
     * previous move stay.
     */
    @NonNull private List<PageRect> pageRects = new ArrayList<>();
    /**
     * The last annotation this handler made or updated; the next drag extends it if its color and
     * type still match.
     */
    TextMarkupAnnotation textMarkupAnnotation;
    private int cornerRadius;
    @NonNull private PageLayout pageLayout;

    static {
        highlightPaint.setColor(Color.argb(0xFD, 0x98, 0xAF, 0xC7));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public TextSelectionHandler(@NonNull AnnotationCreationPresenter annotationController) {
        modeController = annotationController;
    }

    @Override
    public void attach(@NonNull ModeHandlerView viewHolder, @NonNull EventBus documentEventBus) {
        pageLayout = viewHolder.getParentView();
        final PageLayout.State state = pageLayout.getState();
        pageIndex = state.pageIndex;
        document = state.document;
        // Corner radius for the highlight rects, one dp converted to pixels.
        cornerRadius = ViewUtils.dpToPx(pageLayout.getContext(), 1);
        modeController.addRequest(this);
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Reset the down rect.
                downRect.left = motionEvent.getX();
                downRect.top = motionEvent.getY();
                downRect.bottom = motionEvent.getY();
                downRect.right = motionEvent.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                downRect.bottom = motionEvent.getY();
                downRect.right = motionEvent.getX();

                selectionRect.set(downRect);
                selectionRect.sort();

                final Matrix matrix = pageLayout.getPdfToViewTransformation(null);
                final RectF pageDownRect = new RectF();
                // The sorted drag rect is mapped back to page coordinates through the inverse of
                // the PDF-to-view matrix.
                MatrixUtils.unmapRectCopy(selectionRect, pageDownRect, matrix);

                final RectF textSearchRect = new RectF(pageDownRect);
                // Left and right are replaced with the page width and 0, widening the search
                // horizontally while keeping the drag's vertical range.
                textSearchRect.left = document.getPageSize(pageIndex).width;
                textSearchRect.right = 0;

                final List<RectF> rects = document.getInternal().getPage(pageIndex).nativePage.getTextParser().textRectsForRect(textSearchRect, 8, 0);
                if (rects.size() > 0) {
                    pageRects.clear();
                    for (int i = 0, max = rects.size(); i < max; ++i) {
                        final PageRect rect = new PageRect(rects.get(i));
                        // Each rect gets its screen rect from the current matrix and is sorted, so
                        // left and top hold the minimum values after mapping.
                        rect.updateScreenRect(matrix);
                        rect.getScreenRect().sort();
                        pageRects.add(rect);
                    }

                    // Ignore every rect not touched by user selection (mostly used for first/last part of line selection).
                    if (!pageRects.isEmpty()) {
                        // Sorting with PageRect's own ordering decides which rects the checks
                        // below treat as first and last.
                        Collections.sort(pageRects);

                        PageRect firstRect = pageRects.get(0);
                        // An end rect the drag doesn't touch is dropped. If that empties the list,
                        // the layout is refreshed and the move ends.
                        if (!RectF.intersects(firstRect.getScreenRect(), selectionRect)) {
                            pageRects.remove(firstRect);
                            if (pageRects.isEmpty()) {
                                pageLayout.refresh(false);
                                return true;
                            }
                        }

                        PageRect lastBlpRect = pageRects.get(pageRects.size() - 1);
                        if (!RectF.intersects(lastBlpRect.getScreenRect(), selectionRect)) {
                            pageRects.remove(lastBlpRect);
                            if (pageRects.isEmpty()) {
                                pageLayout.refresh(false);
                                return true;
                            }
                        }

                        // Crop rects that aren't fully inside the selectionRect (usually the first and last item).
                        PageRect firstPdfRect = pageRects.get(0);
                        // The first rect is cut to start at the drag's left and the last to end at
                        // its right, then their page rects are recomputed from the cropped screen
                        // rects. A first line spanning x=50 to 400 with a drag starting at x=120
                        // keeps 120 to 400.
                        firstPdfRect.getScreenRect().left = Math.max(firstPdfRect.getScreenRect().left, selectionRect.left);
                        firstPdfRect.updatePageRect(matrix);
                        PageRect lastPdfRect = pageRects.get(pageRects.size() - 1);
                        lastPdfRect.getScreenRect().right = Math.min(lastPdfRect.getScreenRect().right, selectionRect.right);
                        lastPdfRect.updatePageRect(matrix);
                    }
                }
                pageLayout.refresh(false);
                return true;
            case MotionEvent.ACTION_UP:
                if (pageRects.size() != 0) {
                    if (textMarkupAnnotation != null &&
                            textMarkupAnnotation.getColor() == modeController.getColor() &&
                            textMarkupAnnotation.getType() == getCreationMode().toAnnotationType()) {
                        // Update existing annotation.
                        textMarkupAnnotation.setRects(collectSelectedRects());
                        addAnnotation(textMarkupAnnotation);
                    } else {
                        // Add a new rectangle highlight.
                        textMarkupAnnotation = createAnnotation();
                        textMarkupAnnotation.setColor(modeController.getColor());
                        modeController.addAnnotation(textMarkupAnnotation);

                        // Collected now because resetSelection, run below on this thread, clears
                        // pageRects before the callback runs.
                        final ArrayList<RectF> selectedRects = collectSelectedRects();
                        //noinspection ConstantConditions
                        document.getInternal().annotationProvider.addAnnotationToPageAsync(textMarkupAnnotation).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action0() {
                                    @Override public void call() {
                                        textMarkupAnnotation.setRects(selectedRects);
                                        addAnnotation(textMarkupAnnotation);
                                        GlobalState.getAnalytics().newEvent("create_annotation").withAnnotation(textMarkupAnnotation).send();
                                    }
                                });
                    }
                }
                // Reset page rectangle.
                resetSelection();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the selection without creating anything.
                resetSelection();
                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    /**
     * Clears the drag rect, the selection rect and the text rects, then redraws both the page and
     * the overlay.
     */
    private void resetSelection() {
        downRect.setEmpty();
        selectionRect.setEmpty();
        pageRects.clear();
        pageLayout.refresh(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    @Override
    public void transformOverlay(@NonNull Matrix matrix) {
        // Page rects stay as they are; only their screen rects are recomputed for the new matrix.
        for (int i = 0; i < pageRects.size(); ++i) {
            pageRects.get(i).updateScreenRect(matrix);
        }
    }

    /**
     * Requires textMarkupAnnotation to be set, since its existing rects are appended after the
     * rects of the current selection.
     */
    @NonNull private ArrayList<RectF> collectSelectedRects() {
        final ArrayList<RectF> rects = new ArrayList<>(pageRects.size());
        for (int i = 0; i < pageRects.size(); ++i) {
            rects.add(pageRects.get(i).getPageRect());
        }
        // Combine all selected rectangles.
        if (textMarkupAnnotation.getRects() != null) {
            rects.addAll(textMarkupAnnotation.getRects());
        }
        return rects;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The drag rectangle is painted first, with the text rects drawn over it.
        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, highlightPaint);
        for (PageRect rect : pageRects) {
            canvas.drawRoundRect(rect.getScreenRect(), cornerRadius, cornerRadius, highlightPaint);
        }
    }

    /**
     * Subclasses choose the markup kind; ACTION_UP compares the type of this annotation with
     * getCreationMode to decide whether to merge.
     */
    @NonNull
    protected abstract TextMarkupAnnotation createAnnotation();

    @Override
    public boolean onEnterMode() {
        modeController.removeRequest(this);
        return false;
    }

    @Override
    public boolean onExitMode() {
        modeController.cancelRequest(this);
        return false;
    }

    /**
     * Prepares the annotation for saving, shows it through a new HighlightAnnotationView child of
     * the layout and attaches it. The listener removes that view on page changes. Each call,
     * merges included, adds another view and another listener.
     */
    private void addAnnotation(@NonNull final TextMarkupAnnotation textMarkupAnnotation) {
        textMarkupAnnotation.prepareForSave();

        final HighlightAnnotationView highlightView = new HighlightAnnotationView(pageLayout.getContext(), textMarkupAnnotation);
        pageLayout.addView(highlightView);

        //noinspection ConstantConditions
        AnnotationHelper.attachAnnotation(document.getInternal(), modeController.getInternalManager(), textMarkupAnnotation);

        pageLayout.addPageUpdateListener(new PageView.PageUpdateListener() {
            @Override
            public void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex) {
                pageLayout.removeView(highlightView);
                pageLayout.refresh(false);
            }
        });
    }

    @Override public boolean isTouchBlocked() {
        return false;
    }
}
