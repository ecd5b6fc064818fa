package com.pspdfkit.document.processor;

/** The pattern printed on a new page: none, 5 mm dots or squares, or lines 5 or 7 mm apart. */
public enum PagePattern {
    /**
     * BLANK prints no pattern; the others name their spacing in millimetres.
     */
    BLANK,
    DOTS_5MM,
    GRID_5MM,
    LINES_5MM,
    LINES_7MM
}
