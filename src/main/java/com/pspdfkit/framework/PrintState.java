/*
 * Holds the mutable state shared by one print job: the document, the optional processing task or
 * options, and the attributes, preview flag and media size from the latest layout. Layout fills
 * these values, replaces document with the processed copy and sets documentReady once any
 * processing has finished. Writing then reads them. layoutDocument reports success with the output
 * name and page count, or failure for a document with no pages.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.utils.Size;

/**
 * Helper class keeping all needed data about document being printed.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintState {
    @Nullable final PSPDFProcessorTask task;
    @Nullable final PrintOptions options;
    /**
     * Not final, because it is replaced by the processed copy once processing completes.
     */
    @NonNull PSPDFDocument document;
    @NonNull Context context;

    // Layout results.
    @Nullable PrintAttributes layoutAttributes;
    boolean previewMode = false;
    /**
     * Not set by the constructor; each layout sets it together with layoutAttributes.
     */
    @NonNull Size mediaSize;

    // Indicates that the document is ready to be rendered (either processed or have not been processed at all).
    boolean documentReady = false;

    public PrintState(@NonNull Context context, @NonNull PSPDFDocument document, @Nullable PrintOptions options, @Nullable PSPDFProcessorTask task) {
        this.context = context;
        this.document = document;
        this.task = task;
        this.options = options;
    }

    @NonNull
    public final String getOutputFileName() {
        final StringBuilder stringBuilder = new StringBuilder();
        // A non-empty option name takes precedence over the document title, and .pdf is always
        // appended, e.g. the name Report gives Report.pdf.
        if (options != null && !TextUtils.isEmpty(((SharingOptions)options).getDocumentName())) {
            stringBuilder.append(options.getDocumentName());
        } else {
            // Otherwise, use document name.
            stringBuilder.append(AnnotationHelper.getDocumentTitle(context, document));
        }
        stringBuilder.append(".pdf");
        return stringBuilder.toString();
    }

    final void layoutDocument(@NonNull PrintLayoutListener layoutListener, boolean downscalingChanged) {
        final int pageCount = document.getPageCount();
        // A page count of zero or less is reported as a failure rather than as an empty layout.
        if (pageCount > 0) {
            layoutListener.onSuccess(getOutputFileName(), pageCount, downscalingChanged);
        } else {
            layoutListener.onFailure();
        }
    }

    static int milsToPoints(final float mills) {
        // Mils are thousandths of an inch and a point is 1/72 inch, so 8500 mils gives 612 points.
        // The result is truncated, e.g. 8270 mils gives 595.
        return (int)(mills / 1000.f * 72.0f);
    }

    /**
     * Callback used by {@link PrintState}.
     */
    public interface PrintLayoutListener {
        /**
         * documentChanged carries the changed flag that was passed to layoutDocument.
         */
        void onSuccess(@NonNull String outputFileName, int pageCount, boolean documentChanged);
        void onFailure();
        void onCancel();
    }
}
