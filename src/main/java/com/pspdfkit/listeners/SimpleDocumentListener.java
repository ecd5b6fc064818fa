/*
 * Implements all nine DocumentListener callbacks with empty bodies, except the three that return a
 * boolean, which answer with fixed constants.
 */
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
 * A document listener that does nothing, so that a subclass overrides only the events it wants;
 * it lets saving go ahead and leaves clicks to the viewer.
 */
public class SimpleDocumentListener implements DocumentListener {
    @Override
    public void onDocumentLoaded(@NonNull PSPDFDocument document) {
    }

    /**
     * A failed load is dropped without notice unless a subclass overrides this.
     */
    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
        // True lets every save proceed; an override returning false cancels it.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PSPDFDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentClick() {
        // False reports the click as unhandled, leaving it to the viewer.
        return false;
    }

    @Override
    public boolean onPageClick(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // Also unhandled, whether or not an annotation was hit.
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex) {
    }

    @Override
    public void onDocumentZoomed(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor) {
    }
}
