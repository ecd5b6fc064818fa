package com.pspdfkit.document;

/** The boxes a PDF page defines. */
public enum PDFBox {
    /**
     * By PDF rules, each box other than MEDIA_BOX is clipped to the media box.
     */
    MEDIA_BOX, CROP_BOX, BLEED_BOX, TRIM_BOX, ART_BOX
}
