package com.pspdfkit.ui.special_mode.controller;

/**
 * The controller of the annotation editing mode, as PSPDFAnnotationManager's mode
 * listeners receive it. The mode's user interface comes with the annotation tools; only the type
 * is needed by the viewer so far.
 */
public interface AnnotationEditingController {
}
