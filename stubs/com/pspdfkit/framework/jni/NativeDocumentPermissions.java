package com.pspdfkit.framework.jni;

/** Stand-in for the native engine's document permissions (the PDF permission bits). */
public enum NativeDocumentPermissions {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
