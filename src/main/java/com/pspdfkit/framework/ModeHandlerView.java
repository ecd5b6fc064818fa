package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * This view is a wrapper around a {@link CreationModeHandler}: it draws the handler's overlay,
 * sends touches to the {@link CreationModeHandler} and releases it when it isn't needed anymore.
 */
@SuppressLint("ViewConstructor")
public final class ModeHandlerView extends View implements Releasable {

  @Nullable public CreationModeHandler currentModeHandler;
  @Nullable public CreationModeHandler pageModeHandler;

  @NonNull public EventBus eventBus;

  public ModeHandlerView(@NonNull final Context context, @NonNull EventBus eventBus) {
    super(context);
    this.eventBus = eventBus;
  }

  // Signal handler its turn is over.
  public final void releaseModeHandler() {
    if (currentModeHandler != null) {
      // The handler's return value decides whether the overlay transform is refreshed before the
      // handler is dropped.
      if (currentModeHandler.onEnterMode()) {
        refreshModeHandler();
      }
      currentModeHandler = null;
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (currentModeHandler != null) {
      currentModeHandler.drawOverlay(canvas);
    }
    if (pageModeHandler != null) {
      pageModeHandler.drawOverlay(canvas);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    // With no active handler all touches are left unconsumed and go to the views underneath.
    return currentModeHandler != null && currentModeHandler.onTouchEvent(motionEvent);
  }

  @Override
  public final void recycle() {
    // Unlike releaseModeHandler, recycle ends the handler through onExitMode, which cancels its
    // pending request.
    if (currentModeHandler != null) {
      currentModeHandler.onExitMode();
      currentModeHandler = null;
    }
  }

  /**
   * The underlying page view coordinate system has changed or it has been rerendered and the
   * handler has to be updated.
   */
  public final void refreshModeHandler() {
    if (currentModeHandler != null) {
      currentModeHandler.transformOverlay(getParentView().getPdfToViewTransformation((Matrix) null));
    }
    ViewUtils.postInvalidateCompat(this);
  }

  public final PageLayout getParentView() {
    // Assumes this view's parent is a PageLayout; any other parent fails the cast.
    return (PageLayout) getParent();
  }

  @Nullable
  public final CreationModeHandler getCurrentModeHandler() {
    return currentModeHandler;
  }

  public final void setPageModeHandlerViewHolder(CreationModeHandler creationModeHandler) {
    pageModeHandler = creationModeHandler;
  }
}
