/*
 * Sets up squiggly text markup creation on top of the shared text selection handling, which it
 * inherits; this class only supplies the annotation and reports its tool type and creation mode.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import java.util.ArrayList;

/**
 * Creates a squiggly annotation by user text selection.
 */
public final class SquigglyCreationHandler extends TextSelectionHandler {
  public SquigglyCreationHandler(@NonNull AnnotationCreationPresenter controller) {
    super(controller);
  }

  @Override
  protected TextMarkupAnnotation createAnnotation() {
    // Builds a fresh squiggly annotation for the attached page, starting with an empty list.
    return new SquigglyAnnotation(pageIndex, new ArrayList<>());
  }

  @NonNull
  @Override
  public AnnotationToolType getType() {
    return AnnotationToolType.SQUIGGLY_ANNOTATIONS;
  }

  @NonNull
  @Override
  public AnnotationCreationMode getCreationMode() {
    return AnnotationCreationMode.SQUIGGLY;
  }
}
