/*
 * Negative-button handler for the replace-file confirmation that UriValidatorImpl shows; it turns
 * the user's refusal into the validator callback's cancel signal.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

final class CancelReplaceListener implements android.content.DialogInterface.OnClickListener {
    final UriValidatorImpl owner;
    final PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback;

    CancelReplaceListener(UriValidatorImpl owner, PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // AlertDialog closes itself when a button is clicked, so only the callback is needed here.
        callback.onCancel();
    }
}
