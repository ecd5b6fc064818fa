/*
 * Wraps the engine's editor session for one document. Before each write to disk it checks the
 * document editor licence feature through the global cache.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

/**
 * The document editor of a viewer's document, on the engine's editor session. Writing needs the
 * document editor licence feature.
 */
public final class DocumentEditor implements PSPDFDocumentEditor {
    @NonNull private final PSPDFDocument document;
    /** The engine's editor session, whose pages the thumbnail grid shows while editing. */
    @NonNull public final NativeDocumentEditor nativeEditor;

    public DocumentEditor(@NonNull PSPDFDocument document) {
        this.document = document;
        // The session is made from the engine document that the viewer's document holds.
        this.nativeEditor = new NativeDocumentEditor(document.getInternal().nativeDocument);
    }

    private static void checkLicense() {
        // Throws instead of returning false, so a missing licence reads differently from a failed
        // write; the cache asks the engine only once per feature.
        if (!GlobalState.getCache().hasDocumentEditorFeature()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow document editing.");
        }
    }

    @Override
    public boolean writeToFilePath(@NonNull String outputFilePath, @Nullable NativeDocumentSaveOptions saveOptions) {
        // Checked first, so without the feature nothing reaches the engine.
        checkLicense();
        return nativeEditor.writeToFilePath(outputFilePath, saveOptions);
    }

    @Override
    public boolean exportPagesToFilePath(@NonNull HashSet<Integer> extractPages, @NonNull String outputFilePath, @Nullable NativeDocumentSaveOptions saveOptions) {
        checkLicense();
        // extractPages names the pages to export; the engine's result is returned unchanged.
        return nativeEditor.exportPagesToFilePath(extractPages, outputFilePath, saveOptions);
    }

    @NonNull
    @Override
    public PSPDFDocument getDocument() {
        return document;
    }
}
