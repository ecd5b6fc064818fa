package com.pspdfkit.annotations.defaults;

/** Default line thickness and its range. */
public interface AnnotationDefaultsThicknessProvider extends AnnotationDefaultsProvider {

    float getDefaultThickness();

    /**
     * Nothing here clamps the default thickness to this range.
     */
    float getMaxThickness();

    float getMinThickness();
}
