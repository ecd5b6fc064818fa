/*
 * A stamp annotation whose subject is written into its properties when constructed, either as a
 * string or as a stamp type's name. Its subtext and localized subject are read and written through
 * their own property keys.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A stamp; its subject is the stamp type (such as "Approved"), with a subtext (key 6000) and a
 * localized subject (key 6001).
 */
public class StampAnnotation extends Annotation {

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String subject) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        // Stores the subject under key 4 directly, without a setter; a null subject is passed
        // through unchanged.
        properties.setString(4, subject);
    }

    public StampAnnotation(int pageIndex, @NonNull RectF boundingBox, @NonNull com.pspdfkit.framework.StampType stampType) {
        // Uses the stamp type's name field as the subject, so both constructors end by writing the
        // same property.
        this(pageIndex, boundingBox, stampType.name);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    @Nullable
    public String getSubtext() {
        return properties.getString(6000);
    }

    public void setSubtext(@Nullable String subtext) {
        properties.setString(6000, subtext);
    }

    @Nullable
    public String getLocalizedSubject() {
        return properties.getString(6001);
    }

    public void setLocalizedSubject(@Nullable String localizedSubject) {
        properties.setString(6001, localizedSubject);
    }
}
