/*
 * Builder.setDefaultDocumentEditorListenerImpl calls each getter once and copies the result, so
 * later builder setters override these values.
 */
package com.pspdfkit.listeners;

import android.support.annotation.NonNull;

/**
 * Supplies the components used by {@link PSPDFDefaultDocumentEditorListener.Builder}.
 */
public interface PSPDFDefaultDocumentEditorListenerInternal {
    /**
     * Getters must not return null, because the builder stores each result unchecked.
     */
    @NonNull
    PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder();
    @NonNull
    PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator();
    @NonNull
    PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter();
    @NonNull
    PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback();
}
