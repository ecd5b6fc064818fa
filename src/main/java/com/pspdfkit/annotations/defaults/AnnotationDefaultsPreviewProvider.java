package com.pspdfkit.annotations.defaults;

/** Whether the style picker shows a preview of the annotation. */
public interface AnnotationDefaultsPreviewProvider extends AnnotationDefaultsProvider {

    /**
     * Checked per provider, and each provider serves one annotation type.
     */
    boolean isPreviewEnabled();
}
