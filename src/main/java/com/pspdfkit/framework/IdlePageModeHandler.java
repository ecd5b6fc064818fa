/*
 * Serves as the creation handler while no annotation tool is active. It reports the NONE tool type
 * and creation mode, lets every touch pass through and draws nothing.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

/**
 * This is simple handler for no-mode handling. It is used to mark to the view that
 * there is no mode handler active.
 */
public final class IdlePageModeHandler implements AnnotationCreationHandler {

    @NonNull
    private final AnnotationCreationPresenter modeController;

    public IdlePageModeHandler(@NonNull AnnotationCreationPresenter annotationController) {
        modeController = annotationController;
    }

    @Override
    public void attach(@NonNull ModeHandlerView viewHolder, EventBus documentEventBus) {
        // Registering here pairs with onEnterMode, which withdraws the request, and onExitMode,
        // which cancels it.
        modeController.addRequest(this);
    }

    @Override public boolean onEnterMode() {
        modeController.removeRequest(this);
        return false;
    }

    @Override public boolean onExitMode() {
        modeController.cancelRequest(this);
        return false;
    }

    @NonNull
    @Override public AnnotationToolType getType() {
        return AnnotationToolType.NONE_ANNOTATIONS;
    }

    @NonNull @Override
    public AnnotationCreationMode getCreationMode() {
        return AnnotationCreationMode.NONE;
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // Don't block touch events here.
        return false;
    }

    /**
     * Never blocks touches, so the page keeps its normal interaction while this handler is
     * installed.
     */
    @Override public boolean isTouchBlocked() {
        return false;
    }

    @Override public void transformOverlay(@NonNull Matrix matrix) {

    }

    @Override public void drawOverlay(Canvas canvas) {

    }
}
