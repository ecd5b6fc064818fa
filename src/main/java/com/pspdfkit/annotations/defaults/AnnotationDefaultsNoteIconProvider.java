package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/** Default note icon and the icons offered. */
public interface AnnotationDefaultsNoteIconProvider extends AnnotationDefaultsProvider {

    @NonNull
    String[] getAvailableIconNames();

    /**
     * AnnotationPreferencesManager falls back to this when no icon is stored or defaults are
     * forced.
     */
    @NonNull
    String getDefaultIconName();
}
