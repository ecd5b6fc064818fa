/*
 * Supplies fixed creation defaults for ink annotations. It gives a color looked up for INK with
 * the stored Context, choices from AnnotationHelper.palette, and a thickness of 10 within 1 to 60.
 * Previews are on, and defaults are not forced.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationHelper;

import java.util.EnumSet;

/** Annotation properties defaults for {@link AnnotationType#INK}. */
public class InkAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsThicknessProvider {

    @NonNull
    private final Context context;

    public InkAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationHelper.getDefaultAnnotationColor(context, AnnotationType.INK);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        // Returns the same static array object that the free-text provider returns.
        return AnnotationHelper.palette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Builds a new set on each call, with thickness in place of the text size that the
        // free-text provider reports.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultThickness() {
        // Sits inside the range from getMinThickness to getMaxThickness.
        return 10.0F;
    }

    @Override
    public float getMaxThickness() {
        return 60.0F;
    }

    @Override
    public float getMinThickness() {
        return 1.0F;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
