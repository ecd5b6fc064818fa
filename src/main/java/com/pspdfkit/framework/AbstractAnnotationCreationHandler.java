/*
 * Base for annotation creation handlers that act on a single tap on a page. The constructor wires
 * a gesture dispatcher to TapGestureHandler, which checks touch slop and the current selection,
 * makes this handler the active one among the presenter's pending requests and then calls the
 * subclass's onTapAt. attach must run before any tap, because it sets the page layout, document
 * and page index that the tap path and addStampAnnotation read, and it registers the handler with
 * the presenter. Subclasses can call addStampAnnotation to add, select and start editing a stamp,
 * and showProgress and hideProgress to show at most one spinner dialog at a time.
 */
package com.pspdfkit.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public abstract class AbstractAnnotationCreationHandler implements AnnotationCreationHandler {

  /**
   * Assigned only in attach, so it stays unset until attach runs; both the tap handler and
   * addStampAnnotation read it.
   */
  @NonNull protected PageLayout pageLayout;
  @NonNull protected PSPDFDocument document;
  protected int pageIndex;

  @NonNull protected Context context;

  /**
   * The tap handler walks this presenter's pendingRequests to switch which handler is active, and
   * the constructor takes the context from it.
   */
  @NonNull protected final AnnotationCreationPresenter controller;

  @NonNull private final GestureDispatcher2 gestureDetector;
  @Nullable private ProgressDialog progressDialog;

  public AbstractAnnotationCreationHandler(@NonNull AnnotationCreationPresenter controller) {
    context = controller.getContext();
    this.controller = controller;

    // onTouchEvent hands every motion event to this dispatcher, which has only the tap handler
    // registered.
    gestureDetector = new GestureDispatcher2(context);
    gestureDetector.setGestures(GestureType.Tap, new TapGestureHandler());
  }

  /**
   * This method is called to enable the creation handler.
   *
   * @param parentView The view which will display the overlay of the creation handler
   * @param moded The event bus of the viewer.
   */
  @Override
  public void attach(@NonNull ModeHandlerView parentView, @NonNull EventBus moded) {
    // Page state is captured on each attach, so attaching to another page view replaces
    // pageLayout, document and pageIndex.
    pageLayout = parentView.getParentView();
    document = pageLayout.getState().document;
    pageIndex = pageLayout.getState().pageIndex;

    // Registers with the presenter; onEnterMode undoes this with removeRequest and onExitMode with
    // cancelRequest.
    controller.addRequest(this);
  }

  @Override
  public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
    return gestureDetector.onTouchEvent(motionEvent);
  }

  @Override
  public final boolean isTouchBlocked() {
    // Clears subclass state and marks this handler inactive before reporting that touches are not
    // blocked.
    resetState();
    setActive(false);
    return false;
  }

  /**
   * Whenever the underlying parent view changes, the handler is required to update the underlying
   * zoom settings.
   *
   * @param matrix the PDF to view transformation used by the parent view.
   */
  @Override
  public final void transformOverlay(@NonNull Matrix matrix) {}

  @Override
  public final boolean onEnterMode() {
    // Called only for its reset and deactivation; its false result is discarded.
    isTouchBlocked();
    controller.removeRequest(this);
    return false;
  }

  @Override
  public final boolean onExitMode() {
    resetState();
    controller.cancelRequest(this);
    return false;
  }

  /** Called to draw the creation handler on the overlay. */
  @Override
  public final void drawOverlay(Canvas canvas) {}

  /**
   * Adds the stamp through the annotation provider's async call, and observeOn moves the
   * completion callback to the main thread, where the selection and view calls are made. There the
   * stamp is prepared for saving, reported as added, selected with editing off, and annotation
   * editing mode is opened for it.
   */
  protected final void addStampAnnotation(@NonNull StampAnnotation annotation) {
    document
        .getAnnotationProvider()
        .addAnnotationToPageAsync(annotation)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Action0() {
              @Override
              public final void call() {
                annotation.prepareForSave();
                AbstractAnnotationCreationHandler.this.controller.getInternalManager().notifyAnnotationAdded(annotation);

                // Editing is switched off before selecting, so the new stamp is selected but not
                // yet editable; it becomes editable on a later page change.
                pageLayout.getPageEditor().setEditingEnabled(false);
                pageLayout.getPageEditor().selectAnnotations(true, false, new Annotation[] {annotation});

                AnnotationHelper.removeAnnotationCompletable(document.getInternal(), annotation)
                    .subscribe(
                        new Action0() {
                          @Override
                          public final void call() {
                            // Enable editing once the page changes, if the annotation is still selected.
                            pageLayout.addPageUpdateListener(
                                new PageView.PageUpdateListener() {
                                  @Override
                                  public final void onPageChanged(
                                      @NonNull PageView pageView,
                                      @NonNull int changeFlags) {
                                    // The listener stays registered after it fires, so every later
                                    // page change checks again whether the stamp is still
                                    // selected.
                                    if (Collections.unmodifiableList(
                                            pageLayout.getPageEditor().selectedAnnotations)
                                        .contains(annotation)) {
                                      pageLayout.getPageEditor().setEditingEnabled(true);
                                    }
                                  }
                                });
                          }
                        });

                // Also enter edit mode for the stamp annotation right away.
                controller.getFragment().enterAnnotationEditingMode(annotation);
              }
            });
  }

  /**
   * A dialog is built and shown only when none is held, so repeated calls still show one spinner.
   * It cannot be cancelled by the user, so inside this class only hideProgress dismisses it.
   */
  protected final void showProgress() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(context, R.style.pspdf__Dialog_Light);

      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(context.getString(R.string.pspdf__loading));

      progressDialog.show();
    }
  }

  protected final void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // Clearing the reference lets the next showProgress build a fresh dialog.
      progressDialog = null;
    }
  }

  /** Sets the handler's active status. */
  protected void setActive(boolean active) {}

  /**
   * Receives the tap in view coordinates from getX and getY, after this handler has been made the
   * active one.
   */
  protected abstract void onTapAt(float x, float y);

  /** Called when the handler is deactivated or exits its mode. */
  protected void resetState() {}

  public final class TapGestureHandler extends GestureListenerBase {

    /**
     * Raw screen position of the last down event. It is null before any down, after a cancel and
     * after a handled tap, and in each of those cases onSingleTap ignores the tap.
     */
    @Nullable private Point downPoint;

    protected TapGestureHandler() {}

    @Override
    public final boolean wantsTap(MotionEvent motionEvent) {
      return true;
    }

    @Override
    public final void onTouchDown(MotionEvent motionEvent) {
      // Remember the down point to check the touch slop on tap.
      downPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }

    public final void onTouchCancel(MotionEvent motionEvent) {
      downPoint = null;
    }

    @Override
    public final boolean onSingleTap(MotionEvent motionEvent) {
      // Rejects a tap when no down was recorded, or when the raw up position lies outside the slop
      // that isWithinTouchSlop checks around the down point. For example, a down at (100, 200) and
      // an up at (102, 201) pass when that 2 by 1 pixel move is within the slop.
      if (downPoint == null || !ViewUtils.isWithinTouchSlop(
          context,
          downPoint.x,
          downPoint.y,
          (int) motionEvent.getRawX(),
          (int) motionEvent.getRawY())) {
        return false;
      }

      final SelectionController pageEditor = pageLayout.getPageEditor();
      List<Annotation> selectedAnnotations =
          Collections.unmodifiableList(pageEditor.selectedAnnotations);
      // Whether a selected annotation lies under the tap.
      boolean containsAnnotations = false;
      // findAnnotationsAt is queried only when something is selected; a tap on an already selected
      // annotation returns false and creates nothing.
      if (!selectedAnnotations.isEmpty()) {
        List<Annotation> annotationsAtTap =
            pageEditor.findAnnotationsAt(motionEvent.getX(), motionEvent.getY(), true, true);
        if (!annotationsAtTap.isEmpty()) {
          for (Annotation selectedAnnotation : selectedAnnotations) {
            if (annotationsAtTap.contains(selectedAnnotation)) {
              containsAnnotations = true;
              break;
            }
          }
        }
      }

      if (!containsAnnotations) {
        // Activate this handler and deactivate the others.
        for (AnnotationCreationHandler request : controller.pendingRequests) {
          if (request instanceof AbstractAnnotationCreationHandler) {
            AbstractAnnotationCreationHandler creationHandler =
                (AbstractAnnotationCreationHandler) request;
            // Only this handler becomes active and every other creation handler in the list is set
            // inactive; entries of other handler types are left untouched.
            creationHandler.setActive(request == AbstractAnnotationCreationHandler.this);
          }
        }

        onTapAt(motionEvent.getX(), motionEvent.getY());
        // Clearing the down point makes a second tap callback without a new down event be ignored.
        downPoint = null;
        return true;
      } else {
        return false;
      }
    }
  }
}
