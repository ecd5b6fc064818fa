/*
 * Declares methods only, so all behaviour comes from implementations. Colours are packed ARGB ints
 * (per @ColorInt), and the stroke thickness is declared as 1 or more (per @IntRange).
 */
package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/**
 * The controller of the annotation creation mode, as PSPDFAnnotationManager's mode
 * listeners receive it: the active tool, the style new annotations get, and the inspector.
 */
public interface AnnotationCreationController {
    @Nullable AnnotationCreationMode getActiveAnnotationCreationMode();
    @Nullable AnnotationType getCurrentlyEditedAnnotationType();
    @NonNull PSPDFAnnotationManager getAnnotationManager();
    /**
     * There are two overloads, so the tool can be chosen either as a creation mode or as an
     * annotation type.
     */
    void changeAnnotationCreationMode(AnnotationCreationMode mode);
    void changeAnnotationCreationMode(AnnotationType type);
    @NonNull AnnotationEditingConfiguration getAnnotationEditingConfiguration();
    @ColorInt int getColor();
    void setColor(@ColorInt int color);
    @ColorInt int getFillColor();
    void setFillColor(@ColorInt int fillColor);
    /**
     * The range starts at 1, so 0 and negative thicknesses fall outside what the getter returns
     * and the setter accepts.
     */
    @IntRange(from = 1) int getThickness();
    void setThickness(@IntRange(from = 1) int thickness);
    boolean shouldDisplayPicker();
    void toggleAnnotationInspector();
    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController controller);
    /**
     * Takes no argument, so it cannot choose among inspector controllers; it acts on whichever one
     * is bound at the time.
     */
    void unbindAnnotationInspectorController();
    @NonNull PSPDFFragment getFragment();
}
