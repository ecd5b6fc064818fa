package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.utils.Size;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Print adapter responsible for rendering given document.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class DocumentPrintAdapter extends PrintDocumentAdapter {

    /**
     * Callback which is used to notify about print finish.
     */
    public interface PrintFinishListener {
        /**
         * Called when printing has been finished.
         */
        void onFinish();
    }

    /**
     * Turns PrintState layout results into the framework's LayoutResultCallback calls.
     */
    static final class LayoutCallbackAdapter implements PrintState.PrintLayoutListener {
        @NonNull private final LayoutResultCallback callback;

        public LayoutCallbackAdapter(@NonNull final LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull final String outputFileName, final int pageCount, final boolean documentChanged) {
            // Inform the system that the document has been successfully layouted.
            final PrintDocumentInfo info = new PrintDocumentInfo.Builder(outputFileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // documentChanged tells the framework whether pages must be written again.
            callback.onLayoutFinished(info, documentChanged);
        }

        @Override
        public void onFailure() {
            callback.onLayoutFailed(null);
        }

        @Override
        public void onCancel() {
            callback.onLayoutCancelled();
        }
    }

    @Nullable private final PrintFinishListener finishListener;
    @NonNull private final PrintState printState;
    private final Context context;

    /**
     * Creates document print adapter for given document.
     * @param context Android context.
     * @param document Document which will be printed.
     * @param options Print options used for the output name and, when no task is given, for the processor task.
     * @param existingTask Already created {@link PSPDFProcessorTask} used to process the document before printing.
     * @param printFinishListener Callback invoked when printing has ended.
     */
    public DocumentPrintAdapter(@NonNull final Context context, @NonNull final PSPDFDocument document, @Nullable final PrintOptions options,
                                @Nullable final PSPDFProcessorTask existingTask, @Nullable final PrintFinishListener printFinishListener) {
        this.context = context;
        this.finishListener = printFinishListener;
        this.printState = new PrintState(context, document, options, existingTask);
    }

    @Override
    public final void onLayout(@Nullable PrintAttributes oldAttributes, @NonNull PrintAttributes newAttributes,
                               @NonNull CancellationSignal cancellationSignal, @NonNull LayoutResultCallback callback,
                               @NonNull Bundle extras) {
        // Layout state lives in PrintState so a later onWrite sees what this call set up.
        PrintState printState = this.printState;
        PrintState.PrintLayoutListener layoutListener = new LayoutCallbackAdapter(callback);

        // A request cancelled before it starts is answered at once, leaving the stored state as it
        // was.
        if (cancellationSignal.isCanceled()) {
            layoutListener.onCancel();
            // Cancel processing here.
            return;
        }

        // Check if print attributes changed compared to previous layout request.
        boolean oldDifferentThanNewAttrs = oldAttributes == null || !oldAttributes.equals(newAttributes);
        // A first layout, with no old attributes, always counts as a change.
        boolean downscalingChanged = oldDifferentThanNewAttrs;

        // Cache current layout attributes and extract information about electronic preview mode.
        final boolean preview = extras.getBoolean("EXTRA_PRINT_PREVIEW", false);
        // Switching between preview and real printing also forces a re-render, since density
        // depends on it.
        downscalingChanged = downscalingChanged || preview != printState.previewMode;

        printState.previewMode = preview;
        printState.layoutAttributes = newAttributes;

        // Create new page size object to be used during writing.
        if (newAttributes.getMediaSize() != null) {
            final int pageWidth = PrintState.milsToPoints(newAttributes.getMediaSize().getWidthMils());
            final int pageHeight = PrintState.milsToPoints(newAttributes.getMediaSize().getHeightMils());
            printState.mediaSize = new Size(pageWidth, pageHeight);
        } else {
            // Without a media size the page falls back to A4.
            printState.mediaSize = NewPage.PAGE_SIZE_A4; // A4 size in points.
        }

        final PSPDFProcessorTask task;

        // Once processed, or found to need no processing, the document is never processed again on
        // later layouts.
        if (printState.documentReady) {
            // Document is already generated and we don't need to process it again.
            task = null;
        } else {
            // Use the given task, or create one from the print options.
            if (printState.task != null) {
                task = printState.task;
            } else {
                // Options are cast to SharingOptions to obtain a processor task; with neither task
                // nor options the document prints unprocessed.
                task = printState.options != null ? ((SharingOptions) printState.options).getProcessorTask(printState.document) : null;
            }
        }

        if (task != null) {
            final String filename = printState.getOutputFileName();

            // Prepare output file.
            final File cacheDir = new File(printState.context.getCacheDir(), "print");
            // Output goes to a "print" folder in the cache directory.
            cacheDir.mkdirs();
            final File filePath = new File(cacheDir, ContentUtils.sanitizeFileName(filename));
            // Any earlier output with the same name is removed before processing writes the file
            // again.
            filePath.delete();

            // Process document with state.task PSPDFProcessor.
            // Use backpressure-enabled observable to reduce amount of unnecessary events.
            final Observable<PSPDFProcessor.ProcessorProgress> observable = PSPDFProcessor.processDocumentAsync(task, filePath).onBackpressureDrop();
            GlobalState.getServiceFactory();
            final Subscription subscription = observable.subscribeOn(Schedulers.io())
                                                        .subscribe(new DocumentProcessCallback(printState, filePath, layoutListener, downscalingChanged));

            // Processing reports asynchronously through DocumentProcessCallback; the return skips
            // the direct layout below.
            cancellationSignal.setOnCancelListener(new PrintCancelListener(printState, subscription, layoutListener));
            return;
        }

        // Document layouted and ready for print.
        printState.documentReady = true;
        // With no task the original document is laid out as is.
        printState.layoutDocument(layoutListener, downscalingChanged);
    }

    @Override
    public final void onWrite(@NonNull final PageRange[] pages, @NonNull final ParcelFileDescriptor destination,
                        @NonNull final CancellationSignal cancellationSignal, @NonNull final WriteResultCallback callback) {
        final PrintState printState = this.printState;
        PrintAttributes printAttrs = printState.layoutAttributes;

        // onWrite before any completed onLayout has nothing to size the output from.
        if (printAttrs == null) {
            // There's no valid layout setup
            callback.onWriteFailed(null);
            return;
        }

        // A new writer each time, so it reflects the latest layout attributes and preview flag.
        final PdfPrintWriter writer = new PdfPrintWriter(printState.document, printState.mediaSize, printAttrs, printState.previewMode);
        writer.write(pages, destination, cancellationSignal, callback);
    }

    @Override
    public final void onFinish() {
        super.onFinish();

        // Inform callback that printing has ended.
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

}
