package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.HashSet;

/**
 * Access to low level PDF manipulation methods and direct access to the editable {@link PSPDFDocument} of the viewer.
 */
public interface PSPDFDocumentEditor {

    /**
     * Saves the PDF document to a file path.
     *
     * @param outputFilePath destination path
     * @param pSaveOptions   additional save options
     * @return <code>true</code> if document was successfully saved
     */
    boolean writeToFilePath(@NonNull String outputFilePath, @Nullable NativeDocumentSaveOptions pSaveOptions );

    /**
     * Extracts pages from a document
     *
     * @param extractPages list of pages to extract (unique)
     * @param outputFilePath       destination path
     * @param saveOptions  additional save options
     * @return <code>true</code> if document was successfully extracted
     */
    boolean exportPagesToFilePath(@NonNull HashSet<Integer> extractPages, @NonNull String outputFilePath, @Nullable NativeDocumentSaveOptions saveOptions );

    /**
     * Returns the editable document that is currently loaded in the viewer.
     */
    @NonNull
    PSPDFDocument getDocument();
}
