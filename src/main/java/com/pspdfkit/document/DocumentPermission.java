package com.pspdfkit.document;

/** What a document allows (the PDF permission bits). */
public enum DocumentPermission {
    /**
     * PRINTING is the permission DocumentPrintManager checks before offering printing.
     */
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
