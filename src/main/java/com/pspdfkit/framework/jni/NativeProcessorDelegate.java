package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callback set for one native processor run. isCanceled is polled while work runs, progress and
 * error may come many times, and completion always comes last, also after a cancel.
 */
public abstract class NativeProcessorDelegate {

    /**
     * true, if the processor operation should be canceled.
     */
    public abstract boolean isCanceled();

    /**
     * Progress notification.
     *
     * @param page The 0-based page where the processor is currently working on.
     * @param pagesCount The total number of pages to process.
     */
    public abstract void progress(int page, int pagesCount);

    /**
     * Notify about an error during processing.
     *
     * @param errorType The error code.
     * @param description A description for the error.
     * @return The manner in which the processor should handle this error.
     */
    @NonNull
    public abstract NativeProcessorErrorBehavior error(@NonNull NativeProcessorErrorType errorType, @NonNull String description);

    /**
     * Completion notification. This handler is always invoked, even in case of a cancel operation.
     * @param successful True, if the process was successful without an unhandled error.
     * @param outputPath The file path of the output file. Null if the destination was a provided output stream.
     */
    public abstract void completion(boolean successful, @Nullable String outputPath);

}
