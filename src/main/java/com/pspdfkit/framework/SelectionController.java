/*
 * Tracks which annotations on one page are selected, builds a view for each multi-selection type
 * inside a shared AnnotationSelectionView, and tears that down again on deselection.
 * selectAnnotations checks the batch, then creates or reuses views. A SelectionState and a
 * SelectionReadyCallback reveal the selection once every view reports ready. deselect moves the
 * views back onto the page, notifies the annotation store, runs saveAnnotationsCompletable when
 * needed, and removes most views after the next page update. The inner GestureHandler turns taps,
 * long presses and drags into select, deselect, move and resize calls, refreshing pageMatrix on
 * each touch down; the selecting flag and selectedAnnotations are the state all these paths share.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Manages selection of annotations and their visual representation.  Owns {@link AnnotationSelectionView} instance which is used as a container for either the
 * image of an annotation or a subclass of {@link SelectableAnnotationView}  e.g. {@link FreeTextEditor}
 * or {@link NoteAnnotationView}
 */
public final class SelectionController implements FreeTextEditor.EditListener, PSPDFAnnotationManager.OnAnnotationSelectedListener {
    /**
     * Annotation types that are editable when the configuration lists none.
     */
    private static final EnumSet<AnnotationType> defaultEditableTypes;
    static {
        defaultEditableTypes = EnumSet.noneOf(AnnotationType.class);

        defaultEditableTypes.add(AnnotationType.INK);
        defaultEditableTypes.add(AnnotationType.FREETEXT);
        defaultEditableTypes.add(AnnotationType.NOTE);
        defaultEditableTypes.add(AnnotationType.HIGHLIGHT);
        defaultEditableTypes.add(AnnotationType.SQUIGGLY);
        defaultEditableTypes.add(AnnotationType.STRIKEOUT);
        defaultEditableTypes.add(AnnotationType.UNDERLINE);
        defaultEditableTypes.add(AnnotationType.STAMP);
    }

    /**
     * Types that get their own view in the selection and may be picked together; an editable type
     * outside this set, such as HIGHLIGHT, is only recorded in selectedAnnotations and gets no
     * view.
     */
    private static final EnumSet<AnnotationType> multiSelectionTypes;
    static {
        multiSelectionTypes = EnumSet.noneOf(AnnotationType.class);
        multiSelectionTypes.add(AnnotationType.INK);
        multiSelectionTypes.add(AnnotationType.FREETEXT);
        multiSelectionTypes.add(AnnotationType.NOTE);
        multiSelectionTypes.add(AnnotationType.STAMP);
    }

    /**
     * Container for the per-annotation views; it is added to pageLayout while a selection exists
     * and removed again in deselect.
     */
    @NonNull public final AnnotationSelectionView selectionView;
    public final TouchDispatcher touchDispatcher;
    /**
     * Editable annotations in the current selection, including those without a view; cleared by
     * deselect.
     */
    @NonNull public List<Annotation> selectedAnnotations;
    /**
     * Hit-test candidates for findAnnotationsAt; this class only reads the list, and while it is
     * empty every hit test returns nothing.
     */
    @NonNull public List<Annotation> annotationsOnPage;
    /**
     * PDF-to-view transform, refreshed by GestureHandler on each touch down and used for hit
     * tests, drag deltas and FreeTextEditor.
     */
    @NonNull private final Matrix pageMatrix;
    /**
     * True from the start of selectAnnotations until deselect; while it is false deselect does
     * nothing and returns false.
     */
    private boolean selecting;
    /**
     * Set by deselect, cleared by finishSelection and reported by isFocusLocked.
     */
    boolean deselectedWithoutSave;
    @NonNull private final PSPDFConfiguration pspdfConfiguration;
    @NonNull InternalAnnotationManager annotationStore;
    @NonNull final PageLayout pageLayout;
    /**
     * Starts empty, so no annotation is editable until updateEditableTypes grants types.
     */
    @NonNull private EnumSet<AnnotationType> editableTypes;
    /**
     * Non-null while a drag should move or resize the selection; armed by onLongPress and
     * wantsScroll, cleared by a tap inside the selection.
     */
    @Nullable private AnnotationSelectionView.ResizeInfo pendingResizeState;
    /**
     * Not set by the constructor; it must be assigned before text selection or tap handling posts
     * to it.
     */
    public EventBus eventBus;

    public SelectionController(@NonNull PageLayout pageLayout,
                               @NonNull PSPDFConfiguration pspdfConfiguration,
                               @NonNull InternalAnnotationManager annotationStore) {
        this.pageMatrix = new Matrix();
        this.selectedAnnotations = new ArrayList<Annotation>();
        this.pageLayout = pageLayout;
        this.annotationsOnPage = new ArrayList<Annotation>();
        this.pspdfConfiguration = pspdfConfiguration;
        this.annotationStore = annotationStore;

        AnnotationEditingConfiguration annotationEditingConfiguration =
                CollectionUtils.getAnnotationEditingConfiguration(pageLayout.getContext(), pspdfConfiguration);

        this.selectionView = new AnnotationSelectionView(pageLayout, annotationEditingConfiguration);
        // The handler is an inner instance, so it reads and writes this controller's selection
        // state directly.
        this.touchDispatcher = new GestureHandler();
        this.editableTypes = EnumSet.noneOf(AnnotationType.class);
    }

    /**
     * Shorthand that passes notifyListeners false to the ready step and waits for interactive
     * content before showing the selection.
     */
    public final void selectAnnotations(@NonNull Annotation... annotations) {
        selectAnnotations(false, true, annotations);
    }

    /**
     * Replaces any current selection with the editable ones among annotations; non-editable ones
     * are skipped, and if none remain nothing is selected.
     */
    public final void selectAnnotations(boolean notifyListeners, boolean awaitReady, @NonNull Annotation... annotations) {
        // Make sure only multi select annotations can be selected en masse.
        if (annotations.length > 1) {
            int selectableAnnotationsCount = 0;
            int multiSelectableAnnotationsCount = 0;

            // Count available annotations.
            for (Annotation annotation : annotations) {
                if (isEditable(annotation)) {
                    selectableAnnotationsCount++;
                    if (supportsMultiSelection(annotation)) {
                        multiSelectableAnnotationsCount++;
                    }
                }
            }

            // If there is more than one selectable annotation, do a sanity check.
            if (selectableAnnotationsCount > 1 && multiSelectableAnnotationsCount != selectableAnnotationsCount) {
                // Example: INK plus HIGHLIGHT, both editable, give 2 selectable but 1
                // multi-selectable, so this throws; a batch with only one editable annotation
                // passes however many others it holds.
                throw new IllegalArgumentException("Can't select multiple annotations that does not support multi selection.");
            }
        }

        // Ending the old selection first returns its views to the page and notifies listeners,
        // with the without-save flag set.
        if (selecting) deselect(true, true);

        selecting = true;
        // Collects every view created below; its ready callback is installed only after the loop,
        // because add throws once that callback is pending.
        SelectionState selectionState = new SelectionState();
        // The same views in insertion order, later handed to the selection view and to the ready
        // callback.
        List<SelectableAnnotationView> pendingViews = new ArrayList<SelectableAnnotationView>(annotations.length);
        // Set when an interactive view must load first; it makes SelectionReadyCallback save
        // before showing the selection.
        boolean contentInitializationRequired = false;

        for (Annotation annotation : annotations) {
            // Sent for each passed annotation, including those then skipped as not editable.
            GlobalState.getAnalytics().newEvent("select_annotation").withAnnotation(annotation).send();

            if (!isEditable(annotation)) continue;

            selectedAnnotations.add(annotation);
            // Editable types outside multiSelectionTypes stay selected without a view.
            if (!supportsMultiSelection(annotation)) continue;

            // Create or reuse a view that shows the annotation while it is selected.
            final Context context = pageLayout.getContext();
            SelectableAnnotationView annotationView = null;
            switch (annotation.getType()) {
                case FREETEXT:
                    // The editor reports edits back to this controller through EditListener.
                    annotationView = new FreeTextEditor(context, pageMatrix, this);
                    annotationView.setAnnotation(annotation);
                    annotationView.getView().setLayoutParams(
                            new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.Mode.SCREEN));
                    break;
                case NOTE:
                    final NoteAnnotation noteAnnotation = (NoteAnnotation)annotation;
                    // Reuses the note view already on the page when one exists.
                    annotationView = pageLayout.getNoteView(noteAnnotation);
                    if (annotationView == null) {
                        annotationView = pageLayout.createNoteView(noteAnnotation);
                        annotationView.getView().setVisibility(View.VISIBLE);
                    }
                    // Detached from the page so it can be placed under the selection view;
                    // deselect adds it back.
                    pageLayout.removeView(annotationView.getView());
                    break;
                default:
                    break;
            }

            // Use generic image view for all other annotations.
            if (annotationView == null) {
                // Reached for INK and STAMP, the multi-selection types without a dedicated view.
                annotationView = new AnnotationImageView(context);
                annotationView.setAnnotation(annotation);
                annotationView.getView().setLayoutParams(
                        new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.Mode.SCREEN));
            }

            pendingViews.add(annotationView);

            // Track views until they are ready for display.
            selectionState.add(annotationView, new PendingViewReadyCallback(selectionState));

            // Interactive views hide the page's own rendering of their annotation either right
            // away or, with awaitReady, only after the save in PendingSelectionCompletion.
            if (annotationView.isInteractive()) {
                if (awaitReady) {
                    contentInitializationRequired = true;
                } else {
                    pageLayout.getState().hideAnnotation(annotationView.getAnnotation());
                }
            }

        }

        // All passed annotations were non-editable: the flag is reset so that deselect remains a
        // no-op.
        if (selectedAnnotations.isEmpty()) {
            selecting = false;
            return;
        }

        pageLayout.bringToFront();
        // Kept invisible until finishSelection, so views that are still loading are not shown.
        selectionView.setVisibility(View.INVISIBLE);
        selectionView.setSelectedViews(pendingViews.toArray(new SelectableAnnotationView[pendingViews.size()]));
        pageLayout.addView(selectionView);

        // Save and display the selection once all views are ready.
        selectionState.callOnReady(new SelectionReadyCallback(this, contentInitializationRequired, pendingViews, notifyListeners));
    }

    @Override
    public final void onAnnotationSelected(@NonNull Annotation annotation, boolean deselectedWithoutSave) {
        try {
            // The selection stays only when the newly selected annotation is on this page and
            // already part of it; otherwise it is dropped with the without-save flag set.
            if (annotation.getPageIndex() != pageLayout.getState().pageIndex || !selectedAnnotations.contains(annotation)) {
                deselect(true, true);
            }
        }
        catch (IllegalStateException e) {
            // If that check throws IllegalStateException, the selection is dropped with the
            // without-save flag off.
            deselect(true, false);
        }
    }

    @NonNull
    public final List<SelectableAnnotationView> getSelectedViews() {
        // Only SelectableAnnotationView children are returned; any other child of the selection
        // view is skipped.
        int childCount = selectionView.getChildCount();
        List<SelectableAnnotationView> selectedViews = new ArrayList<SelectableAnnotationView>(childCount);

        for (int i = 0; i < selectionView.getChildCount(); ++i) {
            final View view = selectionView.getChildAt(i);
            if (view instanceof SelectableAnnotationView) {
                selectedViews.add((SelectableAnnotationView)view);
            }
        }
        return selectedViews;
    }

    /**
     * Ends the selection with listener notification; returns false when nothing was selected.
     */
    public final boolean deselectAll() {
        return deselect(true, false);
    }

    /**
     * Returns true only when a selection was active, so the steps below run once per selection.
     */
    public final boolean deselect(boolean notifyListeners, boolean deselectedWithoutSave) {
        if (!selecting) return false;

        selecting = false;
        // Kept for isFocusLocked until the next finishSelection.
        this.deselectedWithoutSave = deselectedWithoutSave;
        // Resets editing so a later selection does not inherit a disabled state.
        selectionView.setEditingEnabled(true);

        // Copy taken before clearing, so annotations without a view, such as text markup, are
        // still notified below.
        List<Annotation> otherAnnotations = new ArrayList<Annotation>(selectedAnnotations);
        selectedAnnotations.clear();
        pageLayout.removeView(selectionView);

        // The views leave the selection container here and are re-added directly to the page in
        // the loop.
        final SelectableAnnotationView[] views = selectionView.removeSelectedViews();

        boolean needsSave = false;
        for (SelectableAnnotationView view : views) {
            view.onDeselected();
            // The page state draws the annotation again, undoing hideAnnotation.
            pageLayout.getState().showAnnotation(view.getAnnotation());

            pageLayout.addView(view.getView());

            // This annotation is handled in this loop.
            otherAnnotations.remove(view.getAnnotation());

            // Only attached annotations are prepared; a save is needed when at least one of them
            // has an interactive view.
            if (view.getAnnotation().isAttached()) {
                view.getAnnotation().prepareForSave();
                needsSave = needsSave || view.isInteractive();
            }
            if (notifyListeners) {
                annotationStore.notifyAnnotationRemoved(view.getAnnotation(), deselectedWithoutSave);
            }
        }
        // What remains are the selected annotations that had no view.
        if (notifyListeners) {
            for (Annotation annotation : otherAnnotations) {
                annotationStore.notifyAnnotationRemoved(annotation, deselectedWithoutSave);
            }
        }
        // Afterwards, once the save completes or at once when none is needed, a main-thread
        // subscriber registers a page update listener that removes the views on the next page
        // change.
        otherAnnotations.clear();
        (needsSave ? saveAnnotationsCompletable() : Completable.complete())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorLoggingSubscriber<Void>() {
                    @Override
                    public final void onCompleted() {
                        // Registered only after the save completes, so removal waits for a page
                        // update that follows it.
                        pageLayout.addPageUpdateListener(new PageView.PageUpdateListener() {
                            @Override
                            public final void onPageChanged(@NonNull PageView pageView, @NonNull int pageIndex) {
                                for (SelectableAnnotationView view : views) {
                                    // Note annotation views stay on the page, unless their note was removed.
                                    if (view instanceof NoteAnnotationView && view.getAnnotation().isAttached()) {
                                        continue;
                                    }
                                    pageLayout.removeView(view.getView());
                                }
                            }
                        });
                    }
                });
        return true;
    }

    final Completable saveAnnotationsCompletable() {
        // Builds the Completable from the manager's removePage for this page's document uid and
        // page index, and subscribes to it on the computation scheduler.
        Completable completable = GlobalState.getManager().removePage(pageLayout.getState().document.getUid(), pageLayout.getState().pageIndex);
        GlobalState.getServiceFactory();
        return completable.subscribeOn(Schedulers.computation());
    }

    /**
     * Forwards the event only while selecting and only when it lands inside the selection view;
     * evaluation stops at the first false test.
     */
    public final boolean dispatchSelectionTouch(MotionEvent e) {
        return selecting && selectionView.isTouchInside(e) && selectionView.dispatchTouchEvent(e);
    }

    @Override
    public final boolean isFocusLocked() {
        // True between a without-save deselect and the next finishSelection.
        return deselectedWithoutSave;
    }

    @Override
    public final void onSelectionChanged(int selectionStart, int selectionEnd) {
        // Example: start 3 and end 7 give 4, so ToggleSystemBars(1) is posted; a collapsed cursor,
        // where start equals end, posts nothing.
        int selectionLength = selectionEnd - selectionStart;
        if (selectionLength > 0) {
            eventBus.post(new Commands.ToggleSystemBars(1));
        }
    }

    @Override
    public final void onTextChanged() {
        // Every free text annotation in the selection is reported through notifyAnnotationAdded
        // after each text change.
        for (Annotation annotation : Collections.unmodifiableList(selectedAnnotations)) {
            // Notify listeners about changes of free text annotations.
            if (annotation instanceof FreeTextAnnotation) {
                annotationStore.notifyAnnotationAdded(annotation);
            }
        }
    }

    @Override
    public final void onBoundingBoxChanged(@NonNull final RectF rect) {
        // Scroll to the new bounds after a short delay.
        pageLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs 8 ms later on the page layout's thread and zooms the parent view to the new
                // rect on this page.
                pageLayout.getParentView().getController().zoomToRect(rect, pageLayout.getState().pageIndex, 200, false);
            }
        }, 8);
    }

    /**
     * Only adds types; a call that finds editing disabled or the permission missing leaves the
     * current set unchanged.
     */
    public final void updateEditableTypes(@NonNull PSPDFDocument pdfDocument) {
        AnnotationEditingConfiguration annotationEditingConfiguration =
                CollectionUtils.getAnnotationEditingConfiguration(pageLayout.getContext(), pspdfConfiguration);

        // Both the cached editing switch and the document's ANNOTATIONS_AND_FORMS permission are
        // required.
        if (GlobalState.getCache().isAnnotationEditingEnabled(pageLayout.getContext(), pspdfConfiguration) &&
                pdfDocument.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS)) {

            if (annotationEditingConfiguration.getEditableAnnotationTypes().size() > 0) {
                for (AnnotationType type : annotationEditingConfiguration.getEditableAnnotationTypes()) {
                    editableTypes.add(type);
                }
            } else {
                // With an empty configured list, the default set itself becomes editableTypes.
                editableTypes = defaultEditableTypes;
            }
        }
    }

    private boolean isEditable(@NonNull Annotation annotation) {
        // False for every type until updateEditableTypes has granted it.
        return editableTypes.contains(annotation.getType());
    }

    public static boolean supportsMultiSelection(@NonNull Annotation annotation) {
        return multiSelectionTypes.contains(annotation.getType());
    }

    @NonNull
    public final List<Annotation> findAnnotationsAt(float x, float y, boolean includeNonEditable, boolean onlyOne) {
        // Hits are in annotationsOnPage order; with onlyOne the list holds at most the first hit.
        List<Annotation> annotations = new ArrayList<Annotation>();
        if (annotationsOnPage.isEmpty()) {
            return annotations;
        }

        final RectF buffer = new RectF();
        final RectF unzoomedBox = new RectF();

        // Minimum touch target size in screen pixels.
        final int targetSize = pageLayout.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size);

        for (Annotation annotation : annotationsOnPage) {
            if (!includeNonEditable && !isEditable(annotation)) {
                continue;
            }

            // Maps the PDF bounding box into view coordinates through pageMatrix, which must be
            // current (GestureHandler refreshes it on touch down).
            MatrixUtils.mapRectTo(annotation.getBoundingBox(buffer), unzoomedBox, pageMatrix);

            // Check if we need to scale the targeted annotation's bounds to support targetSize.
            Size requiredSize = new Size(targetSize, targetSize);
            // Boxes smaller than targetSize grow evenly around their center. Example: targetSize
            // 48 and width 20 give 28, so left moves out by 14 and right by 14, a width of 48; a
            // box 60 wide stays as is.
            float requiredWidthScale = requiredSize.width - unzoomedBox.width();
            if (requiredWidthScale > 0) {
                unzoomedBox.left -= (requiredWidthScale / 2);
                unzoomedBox.right += (requiredWidthScale / 2);
            }
            float requiredHeightScale = requiredSize.height - unzoomedBox.height();
            if (requiredHeightScale > 0) {
                unzoomedBox.top -= (requiredHeightScale / 2);
                unzoomedBox.bottom += (requiredHeightScale / 2);
            }
            // The box may be flipped vertically, so both orientations are checked.
            if (unzoomedBox.bottom <= unzoomedBox.top) {
                // Edges are half-open: left and the lower y edge count as inside, right and the
                // upper y edge do not.
                if (x >= unzoomedBox.left && x < unzoomedBox.right
                        && y >= unzoomedBox.bottom && y < unzoomedBox.top) {
                    annotations.add(annotation);
                    if (onlyOne) return annotations;
                }
            }
            else if (x >= unzoomedBox.left && x < unzoomedBox.right && y >= unzoomedBox.top && y < unzoomedBox.bottom) {
                annotations.add(annotation);
                if (onlyOne) return annotations;
            }
        }

        return annotations;
    }

    /**
     * Enable or disable direct manipulation of selected annotations (e.g. resizing)
     */
    public final void setEditingEnabled(boolean isDocumentEditable) {
        selectionView.setEditingEnabled(isDocumentEditable);
    }

    /**
     * Holds the views that are not yet ready for display and runs one OnReadyCallback when the
     * last of them reports ready.
     */
    static final class SelectionState {
        @NonNull final Set<SelectableAnnotationView> pendingViews = Collections.synchronizedSet(new HashSet<SelectableAnnotationView>());
        @Nullable OnReadyCallback onReadyCallback;

        final void add(SelectableAnnotationView view, SelectableAnnotationView.OnReadyForDisplayCallback callback) {
            // Only views added before callOnReady are awaited; adding while a callback is pending
            // throws.
            if (onReadyCallback != null) {
                throw new IllegalStateException("Calling add() not allowed after callOnReady().");
            }
            pendingViews.add(view);
            view.setOnReadyForDisplayCallback(callback);
        }

        private void callOnReady(OnReadyCallback onReady) {
            onReadyCallback = onReady;
            // With nothing pending the callback runs at once and is cleared, so it fires only
            // once.
            if (pendingViews.isEmpty()) {
                onReady.onReady();
                onReadyCallback = null;
            }
        }

        interface OnReadyCallback {
            void onReady();
        }
    }

    /**
     * Translates gestures on the page into selection changes, sharing pageMatrix, selecting and
     * pendingResizeState with the controller.
     */
    final class GestureHandler extends GestureListenerBase {
        /**
         * Whether the latest touch down hit any annotation, editable or not.
         */
        private boolean selectedOnDown;

        @Override
        public final void onTouchDown(MotionEvent e) {
            // Refreshed before the hit test so findAnnotationsAt maps boxes with the current
            // transform.
            pageLayout.getPdfToViewTransformation(pageMatrix);
            final Annotation target = findAnnotationAt(e, true);
            selectedOnDown = target != null;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
            selectionView.tracker.reset();
            persistAnnotations();
        }

        @Override
        public final void onRelease(MotionEvent e) {
            persistAnnotations();
        }

        /**
         * Prepares all attached annotations first, then updates their page and tells the manager
         * about each one, which stays selected.
         */
        private void persistAnnotations() {
            // Every child is cast to SelectableAnnotationView, so the selection view must hold
            // only such children here.
            for (int i = 0, c = selectionView.getChildCount(); i < c; ++i) {
                SelectableAnnotationView view = (SelectableAnnotationView)selectionView.getChildAt(i);
                if (view.getAnnotation().isAttached()) {
                    view.getAnnotation().prepareForSave();
                }
            }
            DocumentInternal document = pageLayout.getState().document.getInternal();
            for (int i = 0, c = selectionView.getChildCount(); i < c; ++i) {
                Annotation annotation = ((SelectableAnnotationView)selectionView.getChildAt(i)).getAnnotation();
                AnnotationHelper.attachAnnotation(document, annotationStore, annotation);
            }
        }

        @Override
        public final boolean wantsTap(MotionEvent e1) {
            // Taps are claimed while a selection exists or when the touch down hit an annotation.
            return selecting || selectedOnDown;
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            // A tap inside the selection cancels any armed drag, clicks the single view when the
            // selection cannot be locked, and is always consumed.
            if (selecting && selectionView.isTouchInside(e)) {
                pendingResizeState = null;
                if (!selectionView.tryLockSelection() && selectionView.getChildCount() == 1) {
                    selectionView.getChildAt(0).performClick();
                }
                return true;
            }
            final Annotation target = findAnnotationAt(e, true);
            // Deselects first, with the without-save flag set only when the tap hit an annotation;
            // this result is returned when nothing new is selected.
            boolean consumed = deselect(true, target != null);
            if (target != null && isEditable(target)) {
                // The shorthand waits for interactive content before showing the selection.
                selectAnnotations(target);
                return true;
            }
            else if (target != null && target.getType() == AnnotationType.NOTE && GlobalState.getCache().allowsAnnotationEditing()) {
                eventBus.post(new Commands.ShowAnnotationEditor(target, false, true));
            }
            return consumed;
        }

        @Override
        public final boolean wantsDoubleTap(MotionEvent e1) {
            // Double taps are claimed only inside a selection with exactly one view.
            return selecting && selectionView.isTouchInside(e1)
                    && selectionView.getChildCount() == 1;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            if (selecting && selectionView.isTouchInside(e)) {
                if (selectionView.getChildCount() != 1) return false;
                // Only when the selection cannot be locked does a note view open its editor; other
                // views leave the double tap unconsumed.
                if (!selectionView.tryLockSelection()) {
                    if (selectionView.getChildAt(0) instanceof NoteAnnotationView) {
                        eventBus.post(new Commands.ShowAnnotationEditor(((NoteAnnotationView)selectionView.getChildAt(0)).getAnnotation(), false));
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public final boolean wantsLongPress() {
            return selectedOnDown;
        }

        @Override
        public final boolean onLongPress(MotionEvent e) {
            // Long press hit-tests only editable annotations.
            final Annotation target = findAnnotationAt(e, false);
            // A locked selection blocks reselecting, yet the press is still reported as handled
            // for any multi-selection target.
            if (target != null && !selectionView.selectionLocked && supportsMultiSelection(target)) {
                deselect(true, true);
                selectAnnotations(target);
                pageLayout.requestDisallowInterceptTouchEvent(true);
                // An empty ResizeInfo arms a move drag for the gesture that follows.
                pendingResizeState = new AnnotationSelectionView.ResizeInfo();

            }
            return target != null && supportsMultiSelection(target);
        }

        @Override
        public final boolean wantsScroll(MotionEvent e) {
            // Recomputed at each scroll start, dropping any state armed earlier.
            pendingResizeState = null;
            if (selecting) {
                AnnotationSelectionView.ResizeInfo resizeInfo = null;
                if (!selectionView.selectionLocked) {
                    // Find the resize handle under the touch point.
                    AnnotationSelectionView.ResizeHandle handle = null;
                    if (selectionView.editingEnabled && selectionView.resizeEnabled && selectionView.canResize) {
                        // Converts the touch point to selection-view coordinates before comparing
                        // it with handlePoints.
                        float touchX = e.getX() - selectionView.getLeft();
                        float touchY = e.getY() - selectionView.getTop();
                        for (Map.Entry entry : selectionView.handlePoints.entrySet()) {
                            // Mid handles that are hidden are skipped even when touched.
                            if (!selectionView.showHorizontalMidHandles
                                    && (entry.getKey() == AnnotationSelectionView.ResizeHandle.TOP_CENTER
                                    || entry.getKey() == AnnotationSelectionView.ResizeHandle.BOTTOM_CENTER)
                                    || !selectionView.showVerticalMidHandles
                                    && (entry.getKey() == AnnotationSelectionView.ResizeHandle.CENTER_LEFT
                                    || entry.getKey() == AnnotationSelectionView.ResizeHandle.CENTER_RIGHT)) {
                                continue;
                            }
                            Point position = (Point) entry.getValue();
                            // The hit area is a square of side 2 * maxHandleSize around the
                            // handle. Example: a handle at (100, 50) with size 20 matches touchX
                            // in [80, 120) and touchY in [30, 70).
                            int radius = selectionView.maxHandleSize;
                            if (touchX >= position.x - radius && touchX < position.x + radius
                                    && touchY >= position.y - radius && touchY < position.y + radius) {
                                handle = (AnnotationSelectionView.ResizeHandle) entry.getKey();
                                break;
                            }
                        }
                    }
                    if (handle != null) {
                        // Each handle gets its own combination of ResizeInfo flags.
                        switch (handle) {
                            case TOP_LEFT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, false, true, false, true);
                                break;
                            case TOP_CENTER:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, false, true, true, true);
                                break;
                            case TOP_RIGHT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, false, false, true, true);
                                break;
                            case CENTER_LEFT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, true, true, false, true);
                                break;
                            case CENTER_RIGHT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, true, false, true, true);
                                break;
                            case BOTTOM_LEFT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, true, true, false, false);
                                break;
                            case BOTTOM_CENTER:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, true, true, true, false);
                                break;
                            case BOTTOM_RIGHT:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo(handle, true, false, true, false);
                                break;
                            default:
                                resizeInfo = new AnnotationSelectionView.ResizeInfo();
                                break;
                        }
                        // The rect being resized starts as a copy of the selection's current page
                        // rect.
                        resizeInfo.targetRect = new RectF(selectionView.getLayoutParams().pageRect.getPageRect());
                    } else if (selectionView.isTouchInside(e)) {
                        // A touch inside the selection but off every handle starts a plain move.
                        resizeInfo = new AnnotationSelectionView.ResizeInfo();
                    }
                }
                pendingResizeState = resizeInfo;
            }
            if (pendingResizeState != null) {
                // A zero move starts the drag before any scroll step, and the parent is then kept
                // from intercepting the gesture.
                selectionView.moveBy(0f, 0f, pendingResizeState);
                pageLayout.requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // Without an armed drag, the scroll is claimed only when nothing is selected yet the
            // touch down hit an annotation.
            return !selecting && selectedOnDown;
        }

        @Override
        public final boolean onScrollStep(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pendingResizeState != null) {
                // Converts the scroll distances into page units through pageMatrix before moving
                // the selection by them.
                float sx = -MatrixUtils.unmapScale(distanceX, pageMatrix);
                float sy = MatrixUtils.unmapScale(distanceY, pageMatrix);
                selectionView.moveBy(sx, sy, pendingResizeState);
                return true;
            }
            return false;
        }

        @Nullable
        private Annotation findAnnotationAt(MotionEvent e, boolean includeNonEditable) {
            final List<Annotation> annotations = findAnnotationsAt(e.getX(), e.getY(), includeNonEditable, false);
            // Returns the first hit in annotationsOnPage order, or null when there is none.
            return annotations != null && annotations.size() > 0 ? annotations.get(0) : null;
        }

    }
}
