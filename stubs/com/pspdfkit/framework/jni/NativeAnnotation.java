package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

/**
 * Stand-in for the native engine's annotation handle: the PDF annotation (PDFBox) on a page, with
 * the id the document gave it, which stays the same while the document is open.
 */
public class NativeAnnotation {
    private final int pageIndex;
    private final long annotationId;
    @NonNull final PDAnnotation pdAnnotation;

    NativeAnnotation(@NonNull NativeDocument document, int pageIndex, @NonNull PDAnnotation pdAnnotation) {
        this.pageIndex = pageIndex;
        this.annotationId = document.annotationId(pdAnnotation);
        this.pdAnnotation = pdAnnotation;
    }

    public int getAbsolutePageIndex() {
        return pageIndex;
    }

    public long getAnnotationID() {
        return annotationId;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return NativeAnnotationType.fromSubtype(pdAnnotation.getSubtype());
    }
}
