package com.pspdfkit.annotations;

/** The line ending styles of PDF line annotations, stored by ordinal. */
public enum LineEndType {
    /**
     * Values are stored by ordinal, so new ones go at the end and never between others.
     */
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH
}
