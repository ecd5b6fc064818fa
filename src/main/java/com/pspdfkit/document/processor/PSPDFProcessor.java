package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.OutputStreamDataSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;

/** Processes documents (writes changed copies); reports its progress page by page. */
public final class PSPDFProcessor {
    /**
     * Writes the task's document in full to the file when subscribed to; reports one progress,
     * all pages done, then completes. A failure ends the stream with a {@link PSPDFProcessorException}.
     */
    @NonNull
    public static Observable<ProcessorProgress> processDocumentAsync(@NonNull final PSPDFProcessorTask task, @NonNull final File outputFile) {
        // The work runs on whichever thread subscribes, and again on each subscription.
        return Observable.create(new Observable.OnSubscribe<ProcessorProgress>() {
            @Override
            public void call(Subscriber<? super ProcessorProgress> subscriber) {
                // Read before writing; the single progress reports this count as done and total.
                int pageCount = task.document.getPageCount();
                // Try-with-resources closes the stream before any progress is sent. A failure
                // while closing also lands in the catch.
                try (OutputStream out = new FileOutputStream(outputFile)) {
                    if (!task.document.getInternal().nativeDocument.save(new OutputStreamDataSink(out), false, null)) {
                        // Thrown so a failed save takes the same cleanup path as an I/O error.
                        throw new IOException("The document could not be written.");
                    }
                } catch (IOException | RuntimeException e) {
                    // Removes the partly written file, so a failure leaves no truncated output
                    // behind.
                    outputFile.delete();
                    subscriber.onError(new PSPDFProcessorException("Processing into " + outputFile + " failed: " + e.getMessage()));
                    return;
                }
                subscriber.onNext(new ProcessorProgress(pageCount, pageCount));
                subscriber.onCompleted();
            }
        });
    }

    /** Progress of a processing run: the page being processed and the page count. */
    public static final class ProcessorProgress {
        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }
}
