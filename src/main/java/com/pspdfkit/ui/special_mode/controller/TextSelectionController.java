package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.TextSelection;

/** The controller of the text selection mode, as the text selection mode listeners receive it. */
public interface TextSelectionController {
    /** The text selected. */
    @NonNull TextSelection getTextSelection();

    /** Ends the text selection mode (its listeners hear it) and takes the selection off the page. */
    void exitActiveMode();

    /** Shares the selected text with the apps that take text, where the configuration enables text sharing. */
    void shareSelectedText();
}
