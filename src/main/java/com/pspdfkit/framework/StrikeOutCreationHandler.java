/*
 * Sets up strikeout text markup creation on top of the inherited text selection handling, and only
 * supplies the annotation type, the tool type and the creation mode.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import java.util.ArrayList;

/**
 * Creates a strikeout annotation by user text selection.
 */
public final class StrikeOutCreationHandler extends TextSelectionHandler {
  public StrikeOutCreationHandler(@NonNull AnnotationCreationPresenter controller) {
    super(controller);
  }

  @Override
  protected TextMarkupAnnotation createAnnotation() {
    // Builds a new strikeout annotation on the attached page, starting with an empty list.
    return new StrikeOutAnnotation(pageIndex, new ArrayList<>());
  }

  @NonNull
  @Override
  public AnnotationToolType getType() {
    return AnnotationToolType.STRIKEOUT_ANNOTATIONS;
  }

  @NonNull
  @Override
  public AnnotationCreationMode getCreationMode() {
    return AnnotationCreationMode.STRIKEOUT;
  }
}
