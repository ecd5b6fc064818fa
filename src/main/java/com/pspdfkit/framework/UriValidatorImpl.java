package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;

import com.pspdfkit.R;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;

import java.io.File;
import java.io.IOException;

/**
 * Decides whether the chosen URI can be written, and asks before overwriting a non-empty file.
 */
final class UriValidatorImpl implements PSPDFDefaultDocumentEditorListener.UriValidator {
    final DocumentSaveListener owner;

    UriValidatorImpl(DocumentSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public final void validateUri(@NonNull final Context context, @NonNull Uri uri,
                                  @NonNull final PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        // URIs that DocumentFile cannot resolve as a file are treated as plain file paths.
        if (!documentFile.isFile()) {
            // When the URI comes from an undefined source we need to make sure that the file also
            // exists or can be created.
            File file = new File(uri.getPath());
            try {
                if (!file.exists()) {
                    // A file that neither exists nor can be created is invalid.
                    if (!file.createNewFile()) {
                        callback.onUriInvalid();
                        return;
                    }
                }
            } catch (IOException e) {
                callback.onUriInvalid();
                return;
            }
            documentFile = DocumentFile.fromFile(file);
        }

        // The URI is only usable if it points to a writable file.
        if (documentFile.isFile() && documentFile.canWrite()) {
            // Check if the file has a non 0 length.
            if (documentFile.length() > 0L) {
                // User must confirm that they want to replace the file.
                // Get the file name for the message.
                String fileName = documentFile.getName();

                String message = String.format(context.getResources().getString(R.string.pspdf__replace_file_message), fileName);
                new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.cancel, new CancelReplaceListener(this, callback))
                        .setPositiveButton(R.string.pspdf__replace, new ConfirmReplaceListener(this, callback))
                        .setCancelable(true).show();
            } else {
                callback.onUriValid();
            }
        } else {
            callback.onUriInvalid();
        }
    }
}
