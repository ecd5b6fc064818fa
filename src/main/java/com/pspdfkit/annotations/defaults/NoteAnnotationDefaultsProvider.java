/*
 * Supplies note annotation defaults. It gives a color looked up for NOTE through AnnotationHelper,
 * color choices from paletteAlt, and the icon name "Note" with choices from
 * AnnotationHelper.NOTE_ICON_NAMES. It reports no generic property as supported, and defaults are
 * not forced.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationHelper;

import java.util.EnumSet;

/** Annotation properties defaults for {@link AnnotationType#NOTE}. */
public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsNoteIconProvider {

    @NonNull
    private final Context context;

    public NoteAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationHelper.getDefaultAnnotationColor(context, AnnotationType.NOTE);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        return AnnotationHelper.paletteAlt;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Returns an empty set built on each call, so a support check for COLOR finds nothing here
        // even though getDefaultColor returns a value.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    @NonNull
    public String[] getAvailableIconNames() {
        // Returns the static array object itself, not a copy.
        return AnnotationHelper.NOTE_ICON_NAMES;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @NonNull
    @Override
    public String getDefaultIconName() {
        return "Note";
    }
}
