/*
 * An abstract Parcelable value type with four colour getters; the @AutoParcel annotation has its
 * processor generate the implementing class and its parceling.
 */
package com.pspdfkit.configuration.rendering;

import android.os.Parcelable;
import android.support.annotation.ColorInt;

import auto.parcel.AutoParcel;

/**
 * Colours in which link annotations are drawn, normally and while highlighted.
 */
@AutoParcel
public abstract class AnnotationRenderConfiguration implements Parcelable {

    @ColorInt
    public abstract int getLinkAnnotationBackgroundColor();

    @ColorInt
    public abstract int getLinkAnnotationBorderColor();

    @ColorInt
    public abstract int getLinkAnnotationHighlightBackgroundColor();

    @ColorInt
    public abstract int getLinkAnnotationHighlightBorderColor();
}
