/*
 * Lists the annotation kinds returned by getType; preference keys are also built from their names.
 */
package com.pspdfkit.annotations;

/** The PDF annotation types. */
public enum AnnotationType {
    NONE,
    HIGHLIGHT,
    STRIKEOUT,
    UNDERLINE,
    SQUIGGLY,
    NOTE,
    FREETEXT,
    INK,
    SQUARE,
    CIRCLE,
    STAMP,
    FILE,
    SOUND,
    LINK,
    WIDGET,
    POLYGON,
    POLYLINE,
    LINE,
    CARET,
    RICHMEDIA,
    SCREEN
}
