/*
 * Turns a tap on a page into a new note annotation that is stored on the document and then opened
 * in the annotation editor. attach binds the handler to a page and registers it with the
 * presenter, and onEnterMode and onExitMode later remove or cancel that registration. A press
 * (ACTION_DOWN) followed by a release (ACTION_UP) near the same screen point creates the note. The
 * note is added to the presenter at once, saved on a computation thread, and the editor event is
 * posted on the main thread once saving completes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import rx.Completable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Controls the creation of note annotations.
 */
public final class NoteCreationHandler implements AnnotationCreationHandler {


  @NonNull private final AnnotationCreationPresenter controller;
  @NonNull private Context context;
  @NonNull PSPDFDocument document;
  @NonNull EventBus eventBus;

  /**
   * Page the handler was attached to; every note it creates is placed on this page.
   */
  private int pageIndex;
  @NonNull private PageLayout pageLayout;
  /**
   * Screen point, in raw coordinates, of the last ACTION_DOWN; null until a press has been seen
   * and again after a note is created.
   */
  @Nullable private Point pressedPoint;

  public NoteCreationHandler(@NonNull AnnotationCreationPresenter controller) {
    this.controller = controller;
    this.context = controller.getContext();
  }

  @Override
  public void attach(@NonNull ModeHandlerView parentView, @NonNull EventBus eventBus) {
    // Document, page index and page layout all come from the parent view, so attach must run
    // before any touch event is handled.
    pageLayout = parentView.getParentView();
    this.eventBus = eventBus;
    document = pageLayout.getState().document;
    pageIndex = pageLayout.getState().pageIndex;

    this.controller.addRequest(this);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // A note is created only when the release lands within the touch slop of the recorded press; a
    // drag or an ACTION_UP with no earlier press falls through and returns false.
    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
      if (pressedPoint != null &&
          ViewUtils.isWithinTouchSlop(context, pressedPoint.x, pressedPoint.y, (int) event.getRawX(), (int) event.getRawY())) {
        // The tap starts as a zero-size rect in view coordinates and is mapped into page space;
        // insetting by -16 grows it by 16 on each side, so a tap at page point (100, 200) gives a
        // 32 by 32 box from (84, 184) to (116, 216).
        RectF bbox = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
        Matrix matrix = pageLayout.getPdfToViewTransformation(null);
        MatrixUtils.unmapRectFlipped(bbox, matrix);
        bbox.inset(-16, -16);

        String iconName = controller.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationType.NOTE);
        final NoteAnnotation note = new NoteAnnotation(pageIndex, bbox, "", iconName);
        note.setColor(controller.getFragment().getAnnotationPreferences().getColor(AnnotationType.NOTE));
        // The presenter is told about the note before the asynchronous save starts, so it does not
        // wait for the save to finish.
        controller.addAnnotation(note);
        Completable completable = document.getInternal().annotationProvider.addAnnotationToPageAsync(note);
        GlobalState.getServiceFactory();
        // The save runs on a computation thread, and the callbacks run on the main thread, so
        // posting to the event bus and sending the analytics event happen on the UI thread.
        completable
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
              @Override public void onCompleted() {
                eventBus.post(new Commands.ShowAnnotationEditor(note, true));
                GlobalState.getAnalytics().newEvent("create_annotation").withAnnotation(note).send();
              }

              @Override public void onError(Throwable e) {
                PDFLog.logError(2, "NoteCreationHandler", e, "Failed to create note annotation.");
              }

              @Override public void onNext(Object annotation) {

              }
            });

        // Clearing the press point means a second ACTION_UP without a new press cannot create a
        // second note.
        pressedPoint = null;
        return true;
      }
    } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
      pressedPoint = new Point((int) event.getRawX(), (int) event.getRawY());
      return true;
    }
    return false;
  }

  @Override
  public boolean onEnterMode() {
    // Removes the request that attach registered with the presenter.
    controller.removeRequest(this);
    return false;
  }

  @Override
  public boolean onExitMode() {
    // Cancel request.
    controller.cancelRequest(this);
    return false;
  }

  @Override
  public boolean isTouchBlocked() {
    return false;
  }

  @Override
  public void drawOverlay(Canvas canvas) {
    // No overlay is drawn.
  }

  @Override
  public void transformOverlay(@NonNull Matrix matrix) {
    // no implementation needed.
  }

  @NonNull
  @Override
  public AnnotationToolType getType() {
    return AnnotationToolType.NOTE_ANNOTATIONS;
  }

  @NonNull
  @Override
  public AnnotationCreationMode getCreationMode() {
    return AnnotationCreationMode.NOTE;
  }
}
