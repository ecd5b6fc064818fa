package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

/** A page to add to a document. */
public final class NewPage {
    /** A4 in PDF points. */
    public static final Size PAGE_SIZE_A4 = new Size(595, 842);

    private NewPage() {
    }
}
