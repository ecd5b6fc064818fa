package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.framework.AnnotationHelper;
import com.pspdfkit.framework.ContentUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

/**
 * Prepares document for sharing.
 */
public class DocumentSharingProcessor {

    @NonNull private final Context context;
    @NonNull private final File directory;
    @Nullable private Uri shareUri;

    public DocumentSharingProcessor(@NonNull Context context) {
        this(context, DocumentSharingProvider.getSharedFileDirectory(context));
    }

    public DocumentSharingProcessor(@NonNull Context context, @NonNull File directory) {
        this.context = context;
        this.directory = directory;
    }

    /**
     * Create a temp pdf file to be used for sharing the document.
     *
     * @param pspdfDocument The document to be shared.
     * @param task          Optional task for processing the document. The same task will be used for generating the document for sharing.
     * @param fileName      Optional filename can be provided. ".pdf" will automatically be appended to the end of the generated file.
     * @return Progress observable.
     */
    public Observable<PSPDFProcessor.ProcessorProgress> prepareDocumentForSharing(@NonNull final PSPDFDocument pspdfDocument,
                                                                                  @Nullable PSPDFProcessorTask task,
                                                                                  @Nullable String fileName) {
        // The ".pdf" suffix is added before sanitizing, so an empty or null name falls back to the
        // document title and the result always ends in ".pdf" unless sanitizing changes it.
        final String finalFileName = ContentUtils.sanitizeFileName(TextUtils.isEmpty(fileName) ? AnnotationHelper.getDocumentTitle(context, pspdfDocument) + ".pdf" : fileName + ".pdf");

        // Create a new file path.
        directory.mkdirs();
        File shareableDocument = new File(directory, finalFileName);
        // Any earlier file of the same name is removed so the save or processing step writes a
        // fresh copy.
        shareableDocument.delete();
        // The URI is stored before the work starts, so getShareUri() points at the target file
        // even while it is still being written.
        shareUri = DocumentSharingProvider.getUriForFile(context, shareableDocument);

        if (task != null) {
            return PSPDFProcessor.processDocumentAsync(task, shareableDocument);
        }

        // Saving gives no per-page progress, so a single event reporting every page as done stands
        // in for completion.
        return pspdfDocument.saveAsync(shareableDocument.getAbsolutePath()).toSingleDefault(new Object()).toObservable().map(new Func1<Object, PSPDFProcessor.ProcessorProgress>() {
            @Override
            public PSPDFProcessor.ProcessorProgress call(Object o) {
                return new PSPDFProcessor.ProcessorProgress(pspdfDocument.getPageCount(), pspdfDocument.getPageCount());
            }
        });
    }

    /**
     * Return the {@link Uri} to be shared for the active {@link PSPDFDocument}.
     * Note that this depends on calling {@link #prepareDocumentForSharing(PSPDFDocument, PSPDFProcessorTask, String)}.
     */
    @Nullable
    public Uri getShareUri() {
        // Stays null until prepareDocumentForSharing has been called; each call replaces it with
        // the newest target.
        return shareUri;
    }
}
