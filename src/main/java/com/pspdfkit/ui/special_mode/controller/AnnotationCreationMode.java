/*
 * Maps each annotation creation mode to the annotation type it produces. The type is fixed per
 * constant at construction and read back through toAnnotationType.
 */
package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/**
 * Represents different annotation creation modes
 */
public enum AnnotationCreationMode {

    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    FREETEXT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    NOTE(AnnotationType.NOTE),
    STAMP(AnnotationType.STAMP),
    // Images are created as stamp annotations.
    IMAGE(AnnotationType.STAMP);

    /**
     * Not unique per constant: both IMAGE and STAMP hold STAMP, so a type cannot be mapped back to
     * a single mode.
     */
    @NonNull
    private final AnnotationType annotationType;

    AnnotationCreationMode(@NonNull AnnotationType annotationType){
        this.annotationType = annotationType;
    }

    @NonNull
    public final AnnotationType toAnnotationType() {
        return annotationType;
    }
}
