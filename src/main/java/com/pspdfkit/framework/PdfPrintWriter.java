/*
 * Writes the selected pages of a print document to the descriptor supplied by the print system,
 * generating the output natively on the IO scheduler. The public constructor derives density and
 * the monochrome flag from the print attributes. write collects page indices from the requested
 * ranges and configures a native print configuration with them and the media size. It streams the
 * result through a data sink over the descriptor, and maps completion, error and cancellation to
 * the matching write callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.framework.jni.NativePrintConfiguration;
import com.pspdfkit.framework.jni.NativePrintProcessor;
import com.pspdfkit.utils.Size;

import java.io.FileOutputStream;
import java.util.HashSet;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Class implementing write operation for document printing.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class PdfPrintWriter implements PrintWriter {

    @NonNull private final PSPDFDocument document;
    @NonNull private final Size size;
    private final boolean monochrome;
    private final boolean preview;
    /**
     * Starts at 150, but both constructors overwrite it.
     */
    private int density = 150;

    private PdfPrintWriter(@NonNull final PSPDFDocument document, @NonNull final Size size, final int density, final boolean monochrome, final boolean preview) {
        this.document = document;
        this.size = size;
        this.density = density;
        this.monochrome = monochrome;
        this.preview = preview;
    }

    // Takes density and color mode from the given print attributes.
    public PdfPrintWriter(@NonNull final PSPDFDocument document, @NonNull final Size size, @NonNull final PrintAttributes attributes, final boolean preview) {
        // Takes the larger of the horizontal and vertical dpi and caps it at 72 in preview or 150
        // otherwise. For example, 300x600 dpi gives 150 for printing and 72 for preview, and
        // 100x96 gives 100 for printing. With no resolution, 150 is used even in preview.
        this(document, size, attributes.getResolution() != null ?
                Math.min(preview ? 72 : 150, Math.max(attributes.getResolution().getHorizontalDpi(), attributes.getResolution().getVerticalDpi())) : 150,
                attributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME, preview);
    }

    @Override
    public final void write(@NonNull final PageRange[] ranges, @NonNull final ParcelFileDescriptor cachePdfFileDescriptor, @NonNull final CancellationSignal cancellationSignal,
                            @NonNull final PrintDocumentAdapter.WriteResultCallback callback) {

        // A set, so overlapping ranges such as 0-4 and 3-6 add each page once.
        final HashSet<Integer> selectedPages = new HashSet<>();
        for (final PageRange range : ranges) {
            // Both range ends are inclusive; only the document's pages are taken (all pages ends at
            // Integer.MAX_VALUE).
            for (int i = range.getStart(); i <= Math.min(range.getEnd(), document.getPageCount() - 1); i++) {
                selectedPages.add(i);
            }
        }
        // Ranges wholly outside the document leave nothing to write.
        if (selectedPages.isEmpty()) {
            callback.onWriteFailed(null);
            return;
        }

        final NativePrintConfiguration configuration = NativePrintConfiguration.create(document.getInternal().nativeDocument);
        configuration.setPagesToPrint(selectedPages);
        // Width and height are truncated to whole points.
        configuration.setMediaSize((int) size.width, (int) size.height);
        configuration.setDensity(density);
        configuration.setMonochrome(monochrome);
        configuration.setPreview(preview);
        // Uses the same native cache that the cached page rendering draws through.
        configuration.setCache(GlobalState.getManager().nativeCache);

        // ignoreElements drops progress items, so the subscriber sees only completion or an error.
        final Observable<PSPDFProcessor.ProcessorProgress> observable = Observable.create(new Observable.OnSubscribe<PSPDFProcessor.ProcessorProgress>() {
            @Override
            public void call(final Subscriber<? super PSPDFProcessor.ProcessorProgress> subscriber) {
                // Each subscription opens a new output stream on the descriptor the print system
                // passed in.
                NativePrintProcessor.asyncGenerateToDataSink(configuration, DocumentProcessorUtils.createDelegate(subscriber),
                        new OutputStreamDataSink(new FileOutputStream(cachePdfFileDescriptor.getFileDescriptor())));
            }
        }).ignoreElements();
        GlobalState.getServiceFactory();
        final Subscription subscription = observable.subscribeOn(Schedulers.io()).subscribe(new ErrorLoggingSubscriber<PSPDFProcessor.ProcessorProgress>() {
            @Override
            public void onCompleted() {
                if (isUnsubscribed()) {
                    return;
                }

                // Reports the requested ranges as written, not the trimmed set of pages.
                callback.onWriteFinished(ranges);
            }

            @Override
            public void onError(final Throwable e) {
                if (isUnsubscribed()) {
                    return;
                }
                callback.onWriteFailed(null);
            }
        });

        // Handle cancellation
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                // Once unsubscribed, later completion or error handlers return without calling
                // back, leaving the cancelled callback as the reported outcome.
                subscription.unsubscribe();
                callback.onWriteCancelled();
            }
        });
    }
}
