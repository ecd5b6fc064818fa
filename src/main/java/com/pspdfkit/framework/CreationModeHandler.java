package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

/**
 * Handles user input while his finger is on the screen.
 */
public interface CreationModeHandler {

  /**
   * Attach to a parent view and prepare for mode input.
   */
  void attach(@NonNull ModeHandlerView parentView, EventBus eventBus);

  /**
   * Returns the annotation type that is handled by this handler.
   *
   * @return The type of the annotation handled by this handler
   */
  @NonNull
  AnnotationToolType getType();

  /**
   * Handles the motion events in touch interaction with the screen.
   */
  boolean onTouchEvent(@NonNull MotionEvent motionEvent);

  /**
   * Whether this handler currently blocks touch input.
   */
  boolean isTouchBlocked();

  /**
   * Called when the mode becomes active; returns a boolean result to the caller.
   */
  boolean onEnterMode();

  /**
   * Called when the mode is left; returns a boolean result to the caller.
   */
  boolean onExitMode();

  void drawOverlay(Canvas canvas);

  /**
   * Applies the given matrix to whatever overlay the handler draws.
   */
  void transformOverlay(@NonNull Matrix matrix);


}
