package com.pspdfkit.listeners;

import android.net.Uri;
import android.support.annotation.NonNull;

/** Lets an editor listener tell the document editor that the document was written. */
public interface PSPDFDocumentEditorListenerCallback {
    /**
     * fileUri names the file that was just written.
     */
    void onFileWriteComplete(@NonNull Uri fileUri);
}
