/*
 * Performs one save or export off the main thread for DocumentSaveListener. It flushes the
 * document, creates a temp file, writes the document or the selected pages into it, then moves or
 * copies the file to the target URI, taking each step from the listener's strategy fields.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.Callable;

final class SaveCallable implements Callable {
    final DocumentSaveListener saveListener;
    final PSPDFDocument document;
    final Context context;
    final PSPDFDocumentEditor editor;
    final DocumentSaveOptions options;
    final HashSet selectedPages;
    final boolean exportSelectedPages;
    final Uri uri;

    SaveCallable(DocumentSaveListener listener,
                 PSPDFDocument document,
                 Context context,
                 PSPDFDocumentEditor editor,
                 DocumentSaveOptions options,
                 HashSet selectedPages, boolean exportSelectedPages, Uri uri) {
        this.saveListener = listener;
        this.document = document;
        this.context = context;
        this.editor = editor;
        this.options = options;
        this.selectedPages = selectedPages;
        this.exportSelectedPages = exportSelectedPages;
        this.uri = uri;
    }

    /**
     * The result is always null; Completable.fromCallable only looks at whether the call returns
     * or throws.
     */
    @Override
    public final Object call() throws Exception {
        return this.save();
    }

    private Void save() throws IOException {
        // The strategies are read from the listener when the write runs, so setters applied before
        // then take effect.
        assert saveListener.tempFileCreator != null;
        assert saveListener.exporter != null;
        assert saveListener.fileMover != null;

        // Flush changes to the document to disk.
        document.saveIfModified();

        // Create a local file to save/export to.
        String tempFilePath = saveListener.tempFileCreator.createTempFile(this.context);

        // Once the temp file exists, the finally block runs whether export or move succeeds or
        // throws; a failure in createTempFile happens before the try, leaving no file to remove.
        try {
            saveListener.exporter.exportDocument(this.editor, this.document, this.options, tempFilePath, this.selectedPages, this.exportSelectedPages);
            saveListener.fileMover.moveOrCopyFile(this.context, tempFilePath, this.uri);
        } finally {
            // Don't keep temp file around.
            File file = new File(tempFilePath);
            // delete reports failure by returning false, as when a successful rename has already
            // moved the file away, and that result is ignored.
            file.delete();
        }

        return null;
    }
}
