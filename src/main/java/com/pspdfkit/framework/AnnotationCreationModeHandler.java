package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

/**
 * Switches the active annotation creation mode; exiting ends whichever mode is currently active.
 */
public interface AnnotationCreationModeHandler {
    /** Enters the given annotation creation mode. */
    void enterAnnotationCreationMode(@NonNull AnnotationCreationMode mode);

    /** Exits the currently active mode. */
    void exitCurrentlyActiveMode();
}
