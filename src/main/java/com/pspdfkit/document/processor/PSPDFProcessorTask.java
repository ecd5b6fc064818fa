package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PSPDFDocument;

/** What {@link PSPDFProcessor} makes: a processed copy of the document, with its annotations, written in full. */
public final class PSPDFProcessorTask {
    @NonNull final PSPDFDocument document;

    /**
     * Private: a task is made only through fromDocument.
     */
    private PSPDFProcessorTask(@NonNull PSPDFDocument document) {
        this.document = document;
    }

    @NonNull
    public static PSPDFProcessorTask fromDocument(@NonNull PSPDFDocument document) {
        // Keeps the document it is given; it is not copied here.
        return new PSPDFProcessorTask(document);
    }
}
