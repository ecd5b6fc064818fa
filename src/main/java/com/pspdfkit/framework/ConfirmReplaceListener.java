/*
 * Positive-button handler for the replace-file confirmation that UriValidatorImpl shows; choosing
 * replace accepts an existing, non-empty target as a valid destination.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

final class ConfirmReplaceListener implements android.content.DialogInterface.OnClickListener {
    final UriValidatorImpl owner;
    final PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;

    ConfirmReplaceListener(UriValidatorImpl owner, PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This is the same callback the validator calls for an empty target, so a confirmed
        // replace is treated like a fresh file.
        callback.onUriValid();
    }
}
