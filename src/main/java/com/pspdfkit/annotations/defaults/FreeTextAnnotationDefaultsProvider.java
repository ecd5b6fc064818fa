/*
 * Supplies fixed creation defaults for free-text annotations. It gives a color looked up for
 * FREETEXT with the stored Context, choices from AnnotationHelper.palette, and a text size of 16
 * within 10 to 60. Previews are on, and defaults are not forced.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationHelper;

import java.util.EnumSet;

/** Annotation properties defaults for {@link AnnotationType#FREETEXT}. */
public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsTextSizeProvider {

    @NonNull
    private final Context context;

    public FreeTextAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationHelper.getDefaultAnnotationColor(context, AnnotationType.FREETEXT);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        // Returns the static array object itself, so every call and every provider reading this
        // field share one array.
        return AnnotationHelper.palette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Builds a new set on each call; THICKNESS is left out even though the set comes from the
        // same enum.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.TEXT_SIZE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultTextSize() {
        // Sits inside the range from getMinTextSize to getMaxTextSize.
        return 16.0F;
    }

    @Override
    public float getMaxTextSize() {
        return 60.0F;
    }

    @Override
    public float getMinTextSize() {
        return 10.0F;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
