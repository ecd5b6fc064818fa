/*
 * Holds a custom stamp's values (subject text, subtext, default PDF size, color) as a Parcelable;
 * create returns the CustomStampData implementation, and createAnnotation reads the abstract
 * getters to build a StampAnnotation.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;

public abstract class CustomStamp implements Parcelable {

    @Nullable
    public abstract String getLocalizedSubject();

    @Nullable
    public abstract String getSubtext();

    public abstract float getDefaultPdfWidth();

    public abstract float getDefaultPdfHeight();

    @ColorInt
    public abstract int getColor();

    public static CustomStamp create(String localizedSubject, String subtext,
                                     float defaultPdfWidth, float defaultPdfHeight, int colorText) {
        return new CustomStampData(localizedSubject, subtext, defaultPdfWidth, defaultPdfHeight, colorText);
    }

    @NonNull
    public final StampAnnotation createAnnotation(int pageIndex) {
        // The rect runs from top = height down to bottom = 0, so a 200 by 70 stamp gets RectF(0,
        // 70, 200, 0), anchored at the page origin with top above bottom as in PDF's upward y
        // axis.
        StampAnnotation annotation = new StampAnnotation(pageIndex,
                new RectF(0, getDefaultPdfHeight(), getDefaultPdfWidth(), 0),
                StampDefaults.CUSTOM.stampType);

        annotation.setLocalizedSubject(getLocalizedSubject());
        annotation.setSubtext(getSubtext());
        annotation.setColor(getColor());
        return annotation;
    }
}
