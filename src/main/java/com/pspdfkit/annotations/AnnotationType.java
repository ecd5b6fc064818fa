package com.pspdfkit.annotations;

/** The kinds of annotation. */
public enum AnnotationType {
    NONE, NOTE, HIGHLIGHT, STRIKEOUT, UNDERLINE, SQUIGGLY, FREETEXT, INK, STAMP
}
