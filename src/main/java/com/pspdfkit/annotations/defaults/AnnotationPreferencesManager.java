/*
 * Every getter looks up a provider for the type by its interface class, takes that provider's
 * default as the fallback, and reads SharedPreferences under a key made of the type's enum name
 * and a suffix such as _color or _thickness. With no provider, the fallback is 0 or null. With a
 * forcing provider, the stored value is never read. The setters write the key with apply(), and
 * addAnnotation picks which setters to call from the annotation's class.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.PreferenceStore;

/**
 * Keeps the annotation properties used last, per annotation type, in the preference store; a
 * value not used yet, or one whose provider forces its defaults, comes from the defaults manager.
 */
public class AnnotationPreferencesManager {

    @NonNull private final SharedPreferences preferences;
    @NonNull private final AnnotationDefaultsManager defaultsManager;

    public AnnotationPreferencesManager(@NonNull Context context, @NonNull AnnotationDefaultsManager defaultsManager) {
        this.preferences = PreferenceStore.getInstance(context).preferences;
        this.defaultsManager = defaultsManager;
    }

    @ColorInt
    public int getColor(@NonNull AnnotationType type) {
        AnnotationDefaultsColorProvider provider = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsColorProvider.class);
        int color = provider == null ? 0 : provider.getDefaultColor();
        // Example: take INK with a non-forcing provider whose default is red. With nothing stored
        // this returns red; after setColor(INK, blue) it returns blue from key INK_color. If the
        // provider forces its defaults, it returns red even after that call.
        return provider != null && provider.forceDefaults() ? color : preferences.getInt(type + "_color", color);
    }

    public void setColor(@NonNull AnnotationType type, @ColorInt int color) {
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a following getColor already sees the new value.
        preferences.edit().putInt(type + "_color", color).apply();
    }

    public float getThickness(@NonNull AnnotationType type) {
        AnnotationDefaultsThicknessProvider provider = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsThicknessProvider.class);
        // With no thickness provider for the type, 0 is the fallback when nothing has been stored
        // yet.
        float thickness = provider == null ? 0 : provider.getDefaultThickness();
        return provider != null && provider.forceDefaults() ? thickness : preferences.getFloat(type + "_thickness", thickness);
    }

    public void setThickness(@NonNull AnnotationType type, float thickness) {
        preferences.edit().putFloat(type + "_thickness", thickness).apply();
    }

    public float getTextSize(@NonNull AnnotationType type) {
        AnnotationDefaultsTextSizeProvider provider = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsTextSizeProvider.class);
        float textSize = provider == null ? 0 : provider.getDefaultTextSize();
        return provider != null && provider.forceDefaults() ? textSize : preferences.getFloat(type + "_text_size", textSize);
    }

    public void setTextSize(@NonNull AnnotationType type, float textSize) {
        preferences.edit().putFloat(type + "_text_size", textSize).apply();
    }

    @Nullable
    public String getNoteAnnotationIcon(@NonNull AnnotationType type) {
        AnnotationDefaultsNoteIconProvider provider = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsNoteIconProvider.class);
        String iconName = provider == null ? null : provider.getDefaultIconName();
        return provider != null && provider.forceDefaults() ? iconName : preferences.getString(type + "_icon", iconName);
    }

    public void setNoteAnnotationIcon(@NonNull AnnotationType type, @Nullable String iconName) {
        // A null name clears the stored value, so the getter falls back to the provider's default
        // again.
        preferences.edit().putString(type + "_icon", iconName).apply();
    }

    /** Keeps the style of a newly created annotation as the one used last for its type. */
    public void addAnnotation(@NonNull Annotation annotation) {
        AnnotationType type = annotation.getType();
        // Free text records its text colour and text size and then returns, so its getColor value
        // is never recorded.
        if (annotation instanceof FreeTextAnnotation) {
            setColor(type, ((FreeTextAnnotation) annotation).getTextColor());
            setTextSize(type, ((FreeTextAnnotation) annotation).getTextSize());
            return;
        }
        setColor(type, annotation.getColor());
        // Ink also records its line width, and notes record their icon name; every other type
        // records only its colour.
        if (annotation instanceof InkAnnotation) {
            setThickness(type, ((InkAnnotation) annotation).getLineWidth());
        } else if (annotation instanceof NoteAnnotation) {
            setNoteAnnotationIcon(type, ((NoteAnnotation) annotation).getIconName());
        }
    }
}
