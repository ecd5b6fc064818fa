package com.pspdfkit.ui.special_mode.controller;

/** The controller of the text selection mode, as the text selection mode listeners receive it. */
public interface TextSelectionController {
}
