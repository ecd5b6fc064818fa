package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

/**
 * Defines a class for controlling annotation creation.
 */
public interface AnnotationCreationHandler extends CreationModeHandler {
    /**
     * Gets the creation mode of this specific handler.
     *
     * @return the creation mode of the underlying handler, never null.
     */
    @NonNull
    AnnotationCreationMode getCreationMode();
}
