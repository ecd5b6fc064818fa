package com.pspdfkit.ui.special_mode.controller;

/**
 * The controller of the document editing mode, as the document editing listeners receive it. The
 * mode's user interface is not part of the program yet; only the type is needed so far.
 */
public interface DocumentEditingController {
}
