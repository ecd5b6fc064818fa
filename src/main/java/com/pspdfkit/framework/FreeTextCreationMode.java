/*
 * Lets the user create free-text annotations by tapping a page. A tap within touch slop first ends
 * text editing in every free-text handler registered with the presenter. It then builds a
 * zoom-scaled 80dp box at the tap, converts it to page coordinates clamped to the page, zooms to
 * it, and adds an empty annotation asynchronously. Once the annotation is added, it is selected
 * and the selection is locked for typing. attach must run first, because it supplies the page
 * layout and document and registers the settings, deselection, update and page-change listeners.
 * Editing ends on deselection, a page change or leaving the mode: an annotation that is still
 * empty is removed from the page, otherwise it goes to saveAnnotation.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.Iterator;

import rx.android.schedulers.AndroidSchedulers;

public class FreeTextCreationMode implements AnnotationCreationHandler, PSPDFAnnotationManager.OnAnnotationCreationModeSettingsChangeListener, PSPDFAnnotationManager.OnAnnotationDeselectedListener, PSPDFAnnotationManager.OnAnnotationUpdatedListener {
    // Assertions are always disabled in this build.
    private static final boolean ASSERTIONS_DISABLED = true;
    /**
     * Set in attach; every method that reads it assumes attach has already run.
     */
    private PageLayout pageLayout;
    @Nullable
    private PSPDFDocument document;
    @Nullable
    private SimpleDocumentListener documentListener;
    /**
     * Raw screen coordinates of the last down event, cleared on up; a tap is only taken if it
     * lands within touch slop of this point.
     */
    @Nullable
    private Point downPoint;
    @Nullable
    FreeTextAnnotation freeTextAnnotation = null;
    @NonNull
    final AnnotationCreationPresenter modeContext;
    /**
     * Set once the annotation has been selected for the session and cleared when editing ends, so
     * onAnnotationUpdated reselects at most once per session.
     */
    private boolean updateInProgress = false;
    @NonNull
    private final GestureDispatcher gestureDispatcher;
    @NonNull
    private final Context context;

    public FreeTextCreationMode(@NonNull AnnotationCreationPresenter modeContext) {
        this.modeContext = modeContext;
        this.context = modeContext.getContext();
        this.gestureDispatcher = new GestureDispatcher(modeContext.getContext(), new TapGestureListener());
    }

    @Override
    public final void attach(@NonNull ModeHandlerView view, @NonNull EventBus state) {
        this.pageLayout = view.getParentView();
        this.document = this.pageLayout.getState().document;
        this.modeContext.getInternalManager().registerAnnotationCreationModeSettingsChangeListener(this);
        this.modeContext.getInternalManager().registerAnnotationDeselectedListener(this);
        this.modeContext.getInternalManager().registerAnnotationUpdatedListener(this);
        this.modeContext.addRequest(this);
        this.documentListener = new SimpleDocumentListener() {
            @Override
            public final void onPageChanged(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex) {
                // Editing continues only while the document shows this layout's page; moving to
                // any other page ends the session without showing options.
                if (pageIndex != FreeTextCreationMode.this.pageLayout.getState().pageIndex) {
                    FreeTextCreationMode.this.finishEditing(false);
                }
            }
        };
        this.modeContext.getFragment().registerDocumentListener(this.documentListener);
    }

    /**
     * Removes the edited annotation only when a document is set, a session is open and its
     * contents are empty; then it returns true, otherwise false so that callers save instead. Once
     * the async removal completes, the captured instance is passed to saveAnnotation.
     */
    private boolean deleteEmptyAnnotation() {
        if (!(this.document == null || this.freeTextAnnotation == null || !TextUtils.isEmpty(this.freeTextAnnotation.getContents()))) {
            // Captured because both callers clear the field right after this returns, before the
            // removal completes.
            final FreeTextAnnotation annotation = this.freeTextAnnotation;
            this.document.getInternal().annotationProvider.removeAnnotationFromPageAsync(this.freeTextAnnotation).subscribe(new ErrorLoggingSubscriber<Void>() {
                @Override
                public final void onCompleted() {
                    FreeTextCreationMode.this.saveAnnotation(annotation);
                }
            });
            return true;
        }
        return false;
    }

    private void saveAnnotation(@NonNull Annotation annotation) {
        // ASSERTIONS_DISABLED is true, so this check is skipped and callers must ensure a document
        // is set.
        if (!ASSERTIONS_DISABLED && this.document == null) {
            throw new AssertionError();
        }
        AnnotationHelper.removeAnnotationWithCallback(this.document.getInternal(), this.modeContext.getInternalManager(), annotation);
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
    }

    @Override
    public final void transformOverlay(@NonNull Matrix transformation) {
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // While a session is open, touches go to the page editor's selection first; the gesture
        // dispatcher sees them only if the selection does not consume them. The result is true if
        // either consumes the touch.
        if ((this.freeTextAnnotation == null || !this.pageLayout.getPageEditor().dispatchSelectionTouch(motionEvent)) && !this.gestureDispatcher.onTouchEvent(motionEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isTouchBlocked() {
        // Detaches all listeners and closes any open session without showing options; it returns
        // false, so touches are not blocked.
        unregisterListeners();
        finishEditing(false);
        return false;
    }

    @Override
    public final boolean onEnterMode() {
        // Called for its side effects, which detach the listeners and finish editing, before this
        // handler is removed from the presenter's requests.
        isTouchBlocked();
        this.modeContext.removeRequest(this);
        return false;
    }

    @Override
    public final boolean onExitMode() {
        // Closes any session without options, then detaches the listeners and cancels this
        // handler's request with the presenter.
        finishEditing(false);
        unregisterListeners();
        this.modeContext.cancelRequest(this);
        return false;
    }

    private void unregisterListeners() {
        this.modeContext.getInternalManager().unregisterAnnotationCreationModeSettingsChangeListener(this);
        this.modeContext.getInternalManager().unregisterAnnotationDeselectedListener(this);
        this.modeContext.getInternalManager().unregisterAnnotationUpdatedListener(this);
        // Still null if attach never ran.
        if (this.documentListener != null) {
            this.modeContext.getFragment().unregisterDocumentListener(this.documentListener);
        }
    }

    final class TapGestureListener extends GestureDispatcher.GestureListener {
        private TapGestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Stored as raw screen coordinates so they compare directly with the raw coordinates
            // of the confirmed tap.
            FreeTextCreationMode.this.downPoint = new Point((int) e.getRawX(), (int) e.getRawY());
            return true;
        }

        @Override
        public final void onUp(MotionEvent e) {
            FreeTextCreationMode.this.downPoint = null;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // Ignores the tap when no down point is recorded or when the finger ended beyond touch
            // slop of it.
            if (FreeTextCreationMode.this.downPoint == null || !ViewUtils.isWithinTouchSlop(FreeTextCreationMode.this.context, FreeTextCreationMode.this.downPoint.x, FreeTextCreationMode.this.downPoint.y, (int) e.getRawX(), (int) e.getRawY())) {
                return false;
            }
            // Finish editing in every free text mode; only this one shows its options.
            Iterator<AnnotationCreationHandler> requests = FreeTextCreationMode.this.modeContext.pendingRequests.iterator();
            while (requests.hasNext()) {
                AnnotationCreationHandler freeTextMode = requests.next();
                if (freeTextMode instanceof FreeTextCreationMode) {
                    ((FreeTextCreationMode) freeTextMode).finishEditing(freeTextMode == FreeTextCreationMode.this);
                }
            }
            if (FreeTextCreationMode.this.document != null) {
                // The side is 80dp times the zoom scale. For example, at density 2 and zoom 1.5 it
                // is 160 × 1.5 = 240 view pixels, so after unmapping the box keeps the same size
                // on the page at any zoom.
                int defaultSize = (int) (ViewUtils.dpToPx(FreeTextCreationMode.this.pageLayout.getContext(), 80) * FreeTextCreationMode.this.pageLayout.getState().zoomScale);
                // The tap point in view coordinates is the box's top-left corner.
                RectF boundingBox = new RectF(e.getX(), e.getY(), e.getX() + defaultSize, defaultSize + e.getY());
                // Maps from view to page coordinates with the y axis flipped, so afterwards top is
                // greater than bottom.
                MatrixUtils.unmapRectFlipped(boundingBox, FreeTextCreationMode.this.pageLayout.getPdfToViewTransformation(null));
                Size pageSize = FreeTextCreationMode.this.document.getPageSize(FreeTextCreationMode.this.pageLayout.getState().pageIndex);
                // The page bounds are written flipped as well, with top at the page height and
                // bottom at 0, to match the mapped box.
                RectUtils.constrainToBounds(boundingBox, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
                FreeTextCreationMode.this.pageLayout.getParentView().getController().zoomToRect(boundingBox, FreeTextCreationMode.this.pageLayout.getState().pageIndex, 200L, false);
                // Starts with empty contents; if it is still empty when editing ends,
                // deleteEmptyAnnotation removes it from the page.
                FreeTextCreationMode.this.freeTextAnnotation = new FreeTextAnnotation(FreeTextCreationMode.this.pageLayout.getState().pageIndex, boundingBox, "");
                // Color and text size are set before registering with modeContext (which keeps
                // them as the ones used last) and before the async add to the page.
                FreeTextCreationMode.this.freeTextAnnotation.setTextColor(FreeTextCreationMode.this.modeContext.getColor());
                FreeTextCreationMode.this.freeTextAnnotation.setTextSize(FreeTextCreationMode.this.modeContext.getThickness());
                FreeTextCreationMode.this.modeContext.addAnnotation(FreeTextCreationMode.this.freeTextAnnotation);
                // Completion is observed on the main thread because the callback touches the page
                // editor's views.
                FreeTextCreationMode.this.document.getInternal().annotationProvider.addAnnotationToPageAsync(FreeTextCreationMode.this.freeTextAnnotation).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorLoggingSubscriber<Void>() {
                    @Override
                    public final void onCompleted() {
                        GlobalState.getAnalytics().newEvent("create_annotation").withAnnotation(FreeTextCreationMode.this.freeTextAnnotation).send();
                        // Selecting shows the editor, whose first text update must not select the
                        // annotation a second time while this selection is being built.
                        FreeTextCreationMode.this.updateInProgress = true;
                        FreeTextCreationMode.this.pageLayout.getPageEditor().selectAnnotations(FreeTextCreationMode.this.freeTextAnnotation);
                        // Locked, the new box has the focus and the keyboard, and gets the touches inside it.
                        FreeTextCreationMode.this.pageLayout.getPageEditor().selectionView.tryLockSelection();
                    }
                });
            }
            return true;
        }
    }

    @Override
    @NonNull
    public final AnnotationToolType getType() {
        return AnnotationToolType.FREETEXT_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationCreationMode getCreationMode() {
        return AnnotationCreationMode.FREETEXT;
    }

    /**
     * A deselection coming from the editor ends the session like finishEditing, but without
     * deselecting again; events for other annotations are ignored.
     */
    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean isCreated) {
        if (annotation == this.freeTextAnnotation) {
            if (!deleteEmptyAnnotation()) {
                saveAnnotation(this.freeTextAnnotation);
            }
            this.updateInProgress = false;
            this.freeTextAnnotation = null;
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Only the first update of the edited annotation in a session triggers a reselect; later
        // updates are ignored until the session ends.
        if (!this.updateInProgress && annotation.equals(this.freeTextAnnotation)) {
            this.updateInProgress = true;
            // Reselects the annotation and redraws the selection view so that it reflects the
            // update.
            this.pageLayout.getPageEditor().selectAnnotations(true, true, new Annotation[]{this.freeTextAnnotation});
            this.pageLayout.getPageEditor().selectionView.invalidate();
        }
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController annotationCreationController) {
        // Style changes apply here only while a session is open; the thickness setting becomes the
        // text size.
        if (this.freeTextAnnotation != null) {
            this.freeTextAnnotation.setTextColor(annotationCreationController.getColor());
            this.freeTextAnnotation.setTextSize(annotationCreationController.getThickness());
            Iterator<SelectableAnnotationView> selectedViews = this.pageLayout.getPageEditor().getSelectedViews().iterator();
            while (selectedViews.hasNext()) {
                // Re-runs onSelected on every selected view after the annotation's color and size
                // change.
                selectedViews.next().onSelected();
            }
        }
    }

    /**
     * Does nothing when no session is open, so repeated calls are harmless. Otherwise it deselects
     * in the editor (passing showOptions on), removes the annotation if it is empty or saves it,
     * and clears the session state.
     */
    public final void finishEditing(boolean showOptions) {
        if (this.freeTextAnnotation != null) {
            this.pageLayout.getPageEditor().deselect(false, showOptions);
            if (!deleteEmptyAnnotation()) {
                saveAnnotation(this.freeTextAnnotation);
            }
            this.updateInProgress = false;
            this.freeTextAnnotation = null;
        }
    }
}
