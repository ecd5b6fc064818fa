package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * Gives default property values for new annotations of one type; the sub-interfaces say which
 * values.
 */
public interface AnnotationDefaultsProvider {

    /** The properties this provider gives defaults for. */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

    /** Whether new annotations always take the defaults instead of the values used last. */
    boolean forceDefaults();
}
