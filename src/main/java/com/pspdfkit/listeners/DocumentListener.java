package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

/**
 * Told what happens to the document a viewer shows: loading, saving, clicks, page and zoom
 * changes.
 */
public interface DocumentListener {

    void onDocumentLoaded(@NonNull PSPDFDocument document);

    /**
     * exception holds the cause; no document is passed.
     */
    void onDocumentLoadFailed(@NonNull Throwable exception);

    /** Returning false stops the save. */
    boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaved(@NonNull PSPDFDocument document);

    void onDocumentSaveFailed(@NonNull Throwable exception);

    /** A click on the document outside what handles it; returns whether it was handled. */
    boolean onDocumentClick();

    /** A click on a page (at a point in PDF coordinates, on an annotation or not); returns whether it was handled. */
    boolean onPageClick(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event,
                        @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation);

    /**
     * pageIndex, counting from 0, is the new current page.
     */
    void onPageChanged(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex);

    /**
     * pageIndex, counting from 0, is the page that was zoomed.
     */
    void onDocumentZoomed(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor);
}
