/*
 * Adds a default colour and an array of colours to offer to the base provider for one annotation
 * type.
 */
package com.pspdfkit.annotations.defaults;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/** Default colour and the colours offered. */
public interface AnnotationDefaultsColorProvider extends AnnotationDefaultsProvider {

    @ColorInt
    int getDefaultColor();

    @NonNull
    int[] getAvailableColors();
}
