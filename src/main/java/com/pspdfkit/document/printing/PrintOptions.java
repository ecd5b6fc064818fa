package com.pspdfkit.document.printing;

import android.support.annotation.Nullable;

import com.pspdfkit.document.sharing.SharingOptions;

/** How a document is printed: the name of the print job's document, processed as for sharing. */
public class PrintOptions extends SharingOptions {
    public PrintOptions(@Nullable String documentName) {
        // This name becomes the print job name in DocumentPrintManager.print.
        super(documentName);
    }
}
