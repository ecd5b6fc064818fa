/*
 * Creates a free-text annotation on a page from a box and text, and reads and writes its text size
 * and text colour in the annotation's property store under the keys named below.
 * AnnotationPreferencesManager treats these two values as the style of this type.
 */
package com.pspdfkit.annotations;

import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Text shown on the page, with its text size (key 1002) and text colour (key 1003). */
public class FreeTextAnnotation extends Annotation {

    public FreeTextAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String contents) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents(contents);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    public float getTextSize() {
        return properties.getFloat(1002);
    }

    public void setTextSize(float textSize) {
        properties.setObject(1002, textSize);
    }

    @ColorInt
    public int getTextColor() {
        // Passes Color.BLACK together with the key, which getTextSize does not;
        // AnnotationPreferencesManager.addAnnotation records this text colour, not getColor, as
        // the type's last colour.
        return properties.getInt(1003, Color.BLACK);
    }

    public void setTextColor(@ColorInt int color) {
        properties.setInteger(1003, color);
    }
}
