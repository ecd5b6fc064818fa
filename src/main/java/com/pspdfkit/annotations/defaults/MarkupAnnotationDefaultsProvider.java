/*
 * Supplies color defaults for the markup annotation type chosen at construction, so one class can
 * serve several types. The default color is looked up for that type through AnnotationHelper, and
 * the choices come from the light palette.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationHelper;

import java.util.EnumSet;

/** Annotation properties defaults for markup annotations. */
public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider {

    @NonNull
    private final Context context;
    @NonNull
    private final AnnotationType annotationType;

    public MarkupAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        this.context = context;
        this.annotationType = annotationType;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationHelper.getDefaultAnnotationColor(context, annotationType);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        // Uses paletteLight, not the palette that the ink and free-text providers use.
        return AnnotationHelper.paletteLight;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only COLOR is reported, matching the single color interface this class implements.
        return EnumSet.of(AnnotationProperty.COLOR);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
