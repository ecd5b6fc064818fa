package com.pspdfkit.annotations.defaults;

/**
 * Generic annotation property identifiers.
 *
 * @see AnnotationDefaultsProvider#getSupportedProperties()
 * @see AnnotationDefaultsManager#supportsAnnotationProperty(AnnotationType, AnnotationProperty)
 */
public enum AnnotationProperty {
    /** Annotation’s color. */
    COLOR,

    /** Annotation’s thickness. */
    THICKNESS,

    /** Annotation’s text size. */
    TEXT_SIZE,
}
