package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

/** A page to add to a document. */
public final class NewPage {
    /** Paper sizes in PDF points. */
    public static final Size PAGE_SIZE_A4 = new Size(595, 842);
    public static final Size PAGE_SIZE_A5 = new Size(420, 595);
    public static final Size PAGE_SIZE_US_LEGAL = new Size(612, 1008);
    public static final Size PAGE_SIZE_US_LETTER = new Size(612, 792);

    private NewPage() {
    }
}
