package com.pspdfkit.annotations.defaults;

/** Default text size and its range. */
public interface AnnotationDefaultsTextSizeProvider extends AnnotationDefaultsProvider {

    float getDefaultTextSize();

    /**
     * Nothing here clamps the default text size to this range.
     */
    float getMaxTextSize();

    float getMinTextSize();
}
