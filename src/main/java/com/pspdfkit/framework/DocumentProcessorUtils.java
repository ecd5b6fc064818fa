package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorException;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorBehavior;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import rx.Subscriber;

/**
 * Processor utility class to initiate processing configuration.
 */
public final class DocumentProcessorUtils {

    /**
     * Creates native delegate for document processing.
     *
     * @param subscriber A subscriber that processor will communicate with.
     * @return Native processor delegate that reports processing progress, errors and completion
     * to the subscriber.
     */
    @NonNull
    public static NativeProcessorDelegate createDelegate(@NonNull final Subscriber<? super PSPDFProcessor.ProcessorProgress> subscriber) {
        // Bridges native processor callbacks to the Rx subscriber; unsubscribing from it is what
        // cancels processing.
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int pageNumber, int pageCount) {
                subscriber.onNext(new PSPDFProcessor.ProcessorProgress(pageNumber, pageCount));
            }

            @NonNull
            @Override
            public NativeProcessorErrorBehavior error(@NonNull NativeProcessorErrorType error, @NonNull String message) {
                // After unsubscription the error is not forwarded, but processing is still
                // stopped.
                if (subscriber.isUnsubscribed()) {
                    return NativeProcessorErrorBehavior.STOP_PROCESSING;
                }
                PDFLog.logError(7, "PSPDFKit.Processor", "Error while processing document [" + error.toString() + "] " + message);
                // Every reported error ends the stream and stops processing, so at most one error
                // reaches the subscriber.
                subscriber.onError(new PSPDFProcessorException(message));
                return NativeProcessorErrorBehavior.STOP_PROCESSING;
            }

            @Override
            public void completion(boolean canceled, @Nullable String errors) {
                // Completion is signaled even when canceled or when an error string is passed, so
                // those arguments are not reported.
                subscriber.onCompleted();
            }

            @Override
            public boolean isCanceled() {
                return subscriber.isUnsubscribed();
            }
        };
    }

    /**
     * Create native security options from document and {@link DocumentSaveOptions}.
     *
     * @param document the document to be processed.
     * @param options the options to be used.
     * @return Native security options to be passed. Null if {@link PSPDFDocument} is not specified or
     * if password, PDF version and permissions are unchanged.
     */
    @Nullable
    public static NativeDocumentSecurityOptions securityOptionsFor(@Nullable PSPDFDocument document,
                                                                   @NonNull DocumentSaveOptions options) {
        // Security options for document are being passed only if user tries to edit document
        // password, permissions or PDF version and if currently active document exists.
        if (document == null) {
            return null;
        }

        // Options are built only when password, PDF version or permissions differ from the
        // document; unchanged values return null so no security change is applied.
        if (!ColorHelper.areEqual(document.getInternal().getPassword(), options.getPassword()) ||
                options.getPdfVersion().getMajorVersion() != document.getPDFVersion().getMajorVersion() ||
                options.getPdfVersion().getMinorVersion() != document.getPDFVersion().getMinorVersion() ||
                !options.getPermissions().equals(document.getPermissions())) {
            // Changing any of these requires the document editor license feature; otherwise an
            // exception is thrown before processing starts.
            if (!GlobalState.getCache().hasDocumentEditorFeature()) {
                throw new PSPDFInvalidLicenseException("Changing document password, permissions or PDF version requires document editor feature in your license!");
            }

            // Supply all available options.
            return new NativeDocumentSecurityOptions(
                    options.getPassword(),
                    options.getPassword(),
                    options.getPdfVersion().getMaxEncryptionKeyLength(),
                    Converters.permissionsToNativePermissions(options.getPermissions()),
                    new NativePDFVersion((byte) options.getPdfVersion().getMajorVersion(),
                            (byte) options.getPdfVersion().getMinorVersion())
            );
        }

        return null;
    }
}
