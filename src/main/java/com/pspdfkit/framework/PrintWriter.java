package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

/**
 * Interface used for implementing write operation for document printing.
 */
interface PrintWriter {
    /**
     * Method for writing file using given settings.
     * @param ranges Range of pages which will be printed.
     * @param cachePdfFileDescriptor File descriptor of the output file.
     * @param cancellationSignal Cancellation hook.
     * @param callback Callback for reporting any success or failure information.
     */
    void write(@NonNull PageRange[] ranges, @NonNull ParcelFileDescriptor cachePdfFileDescriptor,
                       @NonNull CancellationSignal cancellationSignal, @NonNull PrintDocumentAdapter.WriteResultCallback callback);
}
