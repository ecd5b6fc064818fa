package com.pspdfkit.ui.special_mode.controller;

/**
 * The controller of the document editing mode, as the document editing listeners receive it.
 */
public interface DocumentEditingController {
}
