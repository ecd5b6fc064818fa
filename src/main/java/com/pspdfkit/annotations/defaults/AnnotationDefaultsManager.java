package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

/**
 * Provides default values for properties when creating a new annotation of the specific type.
 */
public interface AnnotationDefaultsManager {

    /**
     * Provides default values for a specific {@link AnnotationType}.
     * @param annotationType For which annotation type to provide defaults.
     * @param defaultsClass What kind of defaults to provide.
     * @return A provider of specific default values.
     */
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @NonNull Class<T> defaultsClass);

    /**
     * Provides default values for a specific {@link AnnotationType}.
     * @param annotationType For which annotation type to provide defaults.
     * @return A provider of specific default values.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType);

    /**
     * Sets default values provider for a specific {@link AnnotationType}.
     * @param annotationType For which annotation type to set a provider.
     * @param provider A provider used to provide default values.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaultsProvider provider);

    /**
     * Returns if a given property is supported for the given annotation type.
     * @param annotationType For which annotation type to query the property.
     * @param property What property to query.
     * @return If the given property is supported for the given annotation type.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty property);

}
