package com.pspdfkit.framework;

/**
 * The tool types that a {@link CreationModeHandler} can handle.
 */
public enum AnnotationToolType {
  INK_ANNOTATIONS,
  NOTE_ANNOTATIONS,
  FREETEXT_ANNOTATIONS,
  HIGHLIGHT_ANNOTATIONS,
  SQUIGGLY_ANNOTATIONS,
  UNDERLINE_ANNOTATIONS,
  STRIKEOUT_ANNOTATIONS,
  STAMP_ANNOTATIONS,
  IMAGE_ANNOTATIONS,
  /**
   * Tool type with no annotations.
   */
  NONE_ANNOTATIONS,
  /**
   * Plain text selection, creating no markup annotation.
   */
  TEXT_SELECTION
}
