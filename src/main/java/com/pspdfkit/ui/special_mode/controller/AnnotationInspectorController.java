package com.pspdfkit.ui.special_mode.controller;

/**
 * The property inspector of an annotation mode, as the mode's controller sees it once bound.
 */
public interface AnnotationInspectorController {
    boolean hasAnnotationInspector();
    /**
     * animate chooses whether showing or hiding is animated.
     */
    void toggleAnnotationInspector(boolean animate);
}
