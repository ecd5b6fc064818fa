package com.pspdfkit.framework.jni;

/** Stand-in for the native engine's annotation types (the ones the callers name); NONE for any other. */
public enum NativeAnnotationType {
    NONE, NOTE, HIGHLIGHT, STRIKEOUT, UNDERLINE, SQUIGGLY, FREETEXT, INK, STAMP;

    /** The type of a PDF annotation subtype (as in /Subtype). */
    static NativeAnnotationType fromSubtype(String subtype) {
        switch (subtype == null ? "" : subtype) {
            case "Text": return NOTE;
            case "Highlight": return HIGHLIGHT;
            case "StrikeOut": return STRIKEOUT;
            case "Underline": return UNDERLINE;
            case "Squiggly": return SQUIGGLY;
            case "FreeText": return FREETEXT;
            case "Ink": return INK;
            case "Stamp": return STAMP;
            default: return NONE;
        }
    }
}
