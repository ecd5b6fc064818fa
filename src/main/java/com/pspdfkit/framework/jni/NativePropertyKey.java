package com.pspdfkit.framework.jni;

/**
 * NOTE: This must match <code>PDFC::PropertyKey</code>.
 */
public enum NativePropertyKey {
    // Generic Properties
    ANNOTATION_TYPE,
    /**
     * Constants are matched to the native PropertyKey by declaration position, so ordinal values
     * must line up one to one with it.
     */
    TYPE_STRING,
    ANNOTATION_ID,
    PAGE_INDEX,
    RECTS,
    BOUNDING_BOX,
    LINE_WIDTH,
    BORDER_STYLE,
    BORDER_EFFECT,
    BORDER_EFFECT_INTENSITY,
    DASH_ARRAY,
    COLOR,
    FILL_COLOR,
    ALPHA,
    NAME,
    CREATOR,

    /**
     * Inserting, removing or reordering any constant here shifts the ordinal of every later one
     * and breaks the mapping to native code.
     */
    SUBJECT, ///< Subject, e.g. 'Arrow' for arrow.
        SUB_TEXT,             ///< Specific subject of this annotation, e.g. 'Time To Leave' for 'Arrow'.
        LOCALIZED_SUBJECT,    ///< Localized subject, could show up as the 'type' of annotation in the UI.
        CREATION_DATE,
        LAST_MODIFIED_DATE,
        CONTENTS,
        RICH_TEXT_CONTENTS,   ///< Rich text contents of annotation.

        // Free Text.
        FONT_NAME,
        FONT_SIZE,
        FONT_COLOR,           ///< the color of text's ink
        FONT_STROKE_COLOR,    ///< the color for the text's border. may be the white-transparent if no border should be shown
        FONT_STYLE,
        TEXT_DECORATION,      ///< text's decoration(strike out, underline, etc)

        TEXT_JUSTIFICATION,   ///< horizontal text alignment(left, center, right)
        TEXT_VERTICAL_ALIGNMENT,   ///< vertical text alignment(top,center,bottom)
        TEXT_EDGE_INSETS,     ///< padding between border and text

        // Free Text + Square
        BORDER_COLOR,

        // Ink + Highlight + Underline + Squiggly + Strike Out + Polygon + Polyline.
        POINTS,

        // Line
        LINES,

        // Square
        VERTICAL_CORNER_RADIUS,
        HORIZONTAL_CORNER_RADIUS,

        // Note
        ICON_NAME,
        NOTE_IS_OPEN,

        // Image
        IS_SIGNATURE,
        IS_NATURAL_DRAWING,  ///< If it was created using a 'natural' drawing view (with exponential smoothing and pressure simulation)

        // Generic custom data
        ACTION,
        ADDITIONAL_ACTIONS,

        // Free Text-specific.
        FREE_TEXT_INTENT,

        // Stamp.
        ROTATION,

        // Blend Modes.
        GROUP,
        VARIANT,

        // Annotation Flags.
        FLAGS,

        // Line/Polygon/Polyline.
        LINE_ENDS,             ///< Line endings of lines/polygons/polylines.
        POLYGON_INTENT,

        // Sound.
        SOUND_RATE,
        SOUND_CHANNELS,
        SOUND_BITS,
        SOUND_ENCODING,

    // Media annotation.
    ASSET_NAME,
    ASSET_EXTERNAL_URL,
    MEDIA_WINDOW_TYPE,
    MEDIA_OPTIONS,

    // Must be last.
    LAST
}
