/*
 * Handles the end of processing a document into a file for printing, acting only on completion or
 * error. On completion it reopens the output file with the source document's password, makes it
 * the print state's document and marks it ready. It then removes that document's pages from the
 * page cache and lays it out only after that removal completes. An open failure or stream error
 * reports failure to the layout listener, and nothing is reported once unsubscribed.
 */
package com.pspdfkit.framework;

import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.processor.PSPDFProcessor;

import java.io.File;
import java.io.IOException;

final class DocumentProcessCallback extends ErrorLoggingSubscriber<PSPDFProcessor.ProcessorProgress> {
    final PrintState printState;
    final File outputFile;
    final PrintState.PrintLayoutListener listener;
    /**
     * Passed on to layoutDocument as the changed flag that the system receives with the layout
     * result.
     */
    final boolean layoutChanged;

    DocumentProcessCallback(final PrintState printState_, final File outputFile_, final PrintState.PrintLayoutListener listener_, final boolean changed) {
        printState = printState_;
        outputFile = outputFile_;
        listener = listener_;
        layoutChanged = changed;
    }

    @Override
    public void onCompleted() {
        if (isUnsubscribed()) {
            return;
        }

        // The password is read from the old document before the field is replaced by the processed
        // copy.
        try {
            // Open the processed document from the output file.
            printState.document = PSPDFKit.openDocument(printState.context, Uri.fromFile(outputFile),
                    printState.document.getInternal().getPassword());
        } catch (IOException e) {
            // Returned file couldn't be opened.
            listener.onFailure();
            return;
        }
        printState.documentReady = true;

        // Remove the document's pages from the page cache before layouting.
        GlobalState.getManager().removePages(printState.document.getUid(), printState.document.getPageCount()).subscribe(new ErrorLoggingSubscriber<Object>() {
            @Override
            public void onCompleted() {
                printState.layoutDocument(listener, layoutChanged);
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        if (isUnsubscribed()) {
            return;
        }
        listener.onFailure();
    }
}
