package com.pspdfkit.document.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessorTask;

/** How a document is shared: the name of the shared file; the document is processed into a copy. */
public class SharingOptions {
    @Nullable private final String documentName;

    /**
     * Null means no name is chosen here.
     */
    public SharingOptions(@Nullable String documentName) {
        this.documentName = documentName;
    }

    @Nullable
    public String getDocumentName() {
        return documentName;
    }

    @NonNull
    public PSPDFProcessorTask getProcessorTask(@NonNull PSPDFDocument document) {
        return PSPDFProcessorTask.fromDocument(document);
    }
}
