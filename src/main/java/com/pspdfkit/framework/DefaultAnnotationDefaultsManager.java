/*
 * Keeps one defaults provider per annotation type, pre-filled in the constructor for ink, free
 * text, note and the four text markup types, and lets callers replace, remove or look up a
 * provider. Typed lookups and property checks both read from the same map, so a removed type
 * reports no provider and no supported properties.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.FreeTextAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.InkAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.MarkupAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.NoteAnnotationDefaultsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles default annotation properties.
 */
public final class DefaultAnnotationDefaultsManager implements AnnotationDefaultsManager {

    /**
     * Keyed by annotation type; a type without an entry has no defaults, and every lookup below
     * returns null for it.
     */
    @NonNull
    private final Map<AnnotationType, AnnotationDefaultsProvider> providers;

    public DefaultAnnotationDefaultsManager(@NonNull Context context) {
        providers = new HashMap<>();

        providers.put(AnnotationType.INK, new InkAnnotationDefaultsProvider(context));
        providers.put(AnnotationType.FREETEXT, new FreeTextAnnotationDefaultsProvider(context));
        providers.put(AnnotationType.NOTE, new NoteAnnotationDefaultsProvider(context));

        // The four markup types share one provider class, each instance constructed with the type
        // it serves.
        providers.put(AnnotationType.UNDERLINE, new MarkupAnnotationDefaultsProvider(context, AnnotationType.UNDERLINE));
        providers.put(AnnotationType.SQUIGGLY, new MarkupAnnotationDefaultsProvider(context, AnnotationType.SQUIGGLY));
        providers.put(AnnotationType.STRIKEOUT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.STRIKEOUT));
        providers.put(AnnotationType.HIGHLIGHT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.HIGHLIGHT));
    }

    @Override
    public void setAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaultsProvider provider) {
        // Passing null removes the entry rather than storing a null value, so the getters return
        // null afterwards and supportsAnnotationProperty returns false.
        if (provider != null) {
            providers.put(annotationType, provider);
        } else {
            providers.remove(annotationType);
        }
    }

    @Nullable
    @Override
    public AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType) {
        return providers.get(annotationType);
    }

    @Nullable
    @Override
    public <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @NonNull Class<T> clazz) {
        AnnotationDefaultsProvider provider = providers.get(annotationType);
        // isInstance is false for a null or differently typed provider, so a missing entry and a
        // type mismatch both give null instead of a ClassCastException.
        if (clazz.isInstance(provider)) {
            return clazz.cast(provider);
        }
        return null;
    }

    @Override
    public boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty property) {
        AnnotationDefaultsProvider provider = getAnnotationDefaultsProvider(annotationType);
        // False when no provider is registered for the type, otherwise whatever the provider's
        // supported property set contains.
        return provider != null && provider.getSupportedProperties().contains(property);
    }
}
