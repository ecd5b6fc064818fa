/*
 * Reads a few stored settings from one private shared preferences file, through a lazily created
 * process-wide instance. Creation modes are stored as enum ordinals and read back with a range
 * check. A missing key yields the default, and a stored index outside the enum's bounds also falls
 * back to it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

/**
 * Simple helper class for reading stored preference values.
 */
public final class PreferenceStore {

    @NonNull
    public final SharedPreferences preferences;

    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static PreferenceStore instance;

    @NonNull
    public static synchronized PreferenceStore getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getSharedPreferences("PSPDFKit", Context.MODE_PRIVATE));
        }
        return instance;
    }

    @VisibleForTesting
    private PreferenceStore(@NonNull final SharedPreferences pref) {
        preferences = pref;
    }

    public final AnnotationCreationMode getLastMarkupCreationMode(@NonNull final AnnotationCreationMode def) {
        // The default's own ordinal is the fallback, so an absent key maps straight back to def. A
        // stored -1, or a value equal to the number of modes, also returns def.
        final int markupModeIndex = preferences.getInt("last_annotation_creation_mode_markup", def.ordinal());
        return markupModeIndex >= 0 && markupModeIndex < AnnotationCreationMode.values().length ? AnnotationCreationMode.values()[markupModeIndex] : def;
    }

    @NonNull
    public final AnnotationCreationMode getLastMultimediaCreationMode(@NonNull final AnnotationCreationMode def) {
        final int multimediaModeIndex = preferences.getInt("last_annotation_creation_mode_multimedia", def.ordinal());
        return multimediaModeIndex >= 0 && multimediaModeIndex < AnnotationCreationMode.values().length ? AnnotationCreationMode.values()[multimediaModeIndex] : def;
    }

    @Nullable
    public final String getCreatorName(@Nullable final String defValue) {
        // defValue is returned only when the key is absent.
        return preferences.getString("PREF_ANNOT_CREATOR_NAME", defValue);
    }
}
