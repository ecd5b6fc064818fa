/*
 * A note annotation that sets its box, text and icon name when constructed and keeps the icon name
 * in its properties, where getIconName reads it back.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A note shown as an icon (key 4000, the PDF icon name such as "Comment"). */
public class NoteAnnotation extends Annotation {

    public NoteAnnotation(int pageIndex, @NonNull RectF boundingBox, @Nullable String contents, @Nullable String iconName) {
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents(contents);
        setIconName(iconName);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @Nullable
    public String getIconName() {
        return properties.getString(4000);
    }

    public void setIconName(@Nullable String iconName) {
        // A null name is stored as given; AnnotationPreferencesManager.addAnnotation records this
        // name as the last icon used for the type.
        properties.setString(4000, iconName);
    }
}
