/*
 * Supplies the document editor's save pipeline: save options, a URI validator, a file writer and a
 * progress/error dialog helper, each returned by a getter as one instance held per listener. A
 * write runs SaveCallable on a background scheduler. SaveCallable creates a temp file through
 * tempFileCreator, writes into it through exporter, and moves it to the target URI through
 * fileMover. The result then goes to the caller's callback on the main thread. Those three fields
 * start null and are filled through the static setters; the public static defaults give ready
 * implementations.
 */
package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListenerInternal;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DocumentSaveListener implements PSPDFDefaultDocumentEditorListenerInternal {
    /**
     * Read by SaveCallable during each write, so it has to be set, for example with
     * setTempFileCreator, before writeFile runs.
     */
    @Nullable
    TempFileCreator tempFileCreator;
    /**
     * Writes either the whole document or the selected pages into the temp path; stays null until
     * setExporter.
     */
    @Nullable
    DocumentExporter exporter;
    /**
     * Transfers the finished temp file to the user's target URI; stays null until setFileMover.
     */
    @Nullable
    UriFileMover fileMover;

    /**
     * The same builder serves every document: it starts from that document's own default options
     * and switches off only incremental saving.
     */
    @NonNull
    private final PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder saveOptionsBuilder =
            new PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder() {
                @NonNull
                @Override
                public DocumentSaveOptions getDocumentSaveOptions(@NonNull PSPDFDocument document) {
                    DocumentSaveOptions saveOptions = document.getDefaultDocumentSaveOptions();
                    saveOptions.setIncremental(false);
                    return saveOptions;
                }
            };

    /**
     * Given this listener as its owner; it checks target URIs and may ask the user before
     * replacing a non-empty file.
     */
    @NonNull
    private final PSPDFDefaultDocumentEditorListener.UriValidator uriValidator =
            new UriValidatorImpl(this);

    @NonNull
    private final PSPDFDefaultDocumentEditorListener.DocumentFileWriter documentFileWriter =
            new PSPDFDefaultDocumentEditorListener.DocumentFileWriter() {
                @Override
                public void writeFile(@NonNull final Context context,
                                      @NonNull final PSPDFDocumentEditor activity,
                                      @NonNull final DocumentSaveOptions options,
                                      @Nullable final HashSet<Integer> include,
                                      @NonNull final Uri uri,
                                      final boolean exportSelectedPages,
                                      @NonNull final PSPDFDefaultDocumentEditorListener.DocumentFileWriterCallback callback) {
                    // The document is taken from the editor at call time, so the write uses
                    // whatever document the editor holds now.
                    final PSPDFDocument document = activity.getDocument();

                    // fromCallable defers the work until subscription, and any exception from
                    // SaveCallable (temp file, export or move) ends the Completable with an error
                    // instead of being thrown here.
                    Completable saveCompletable =
                            Completable.fromCallable(new SaveCallable(DocumentSaveListener.this, document, context, activity, options, include, exportSelectedPages, uri));

                    // Prerequisite step that has to complete before a regular save.
                    Completable preTaskCompletable =
                            GlobalState.getManager().removePages(document.getUid(), document.getPageCount());

                    // For an export the pre-task Completable is built but never subscribed, so
                    // only the save runs. For a save, concat runs the pre-task first and starts
                    // SaveCallable only after it completes; a pre-task error skips the save and
                    // goes to onError.
                    if (!exportSelectedPages) {
                        // This is a regular save, not an export: run the prerequisite step first.
                        saveCompletable = Completable.concat(preTaskCompletable, saveCompletable);
                    }

                    // Report back to the callback on the main thread.
                    saveCompletable
                            .subscribeOn(document.getInternal().getRenderScheduler(3))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CompletableSubscriber() {
                                // Called on the main thread because of observeOn, so the callback
                                // may update UI directly.
                                @Override
                                public void onCompleted() {
                                    callback.onDocumentFileWriteSuccess();
                                }

                                // Every failure, whatever its exception type, becomes the single
                                // error callback; the Throwable is not passed on.
                                @Override
                                public void onError(Throwable throwable) {
                                    callback.onDocumentFileWriteError();
                                }

                                // The Subscription is not kept, so a started write cannot be
                                // cancelled from here.
                                @Override
                                public void onSubscribe(Subscription d) {}
                            });
                }
            };

    /**
     * Both show methods and dismiss share one dialog reference; each show closes the previous
     * dialog first, so this helper tracks at most one dialog at a time.
     */
    @NonNull
    private final PSPDFDefaultDocumentEditorListener.ProgressFeedback progressFeedback =
            new PSPDFDefaultDocumentEditorListener.ProgressFeedback() {
                // The last dialog shown; it stays null until the first show call, and dismiss
                // handles that.
                private AlertDialog dialog;

                @Override
                public void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int messageRes) {
                    // Closes any earlier dialog before the reference is overwritten, since
                    // afterwards it could no longer be dismissed through this helper.
                    dismiss();

                    // The throwaway LinearLayout is passed as parent only so the inflated root
                    // receives layout params; attachToRoot is false, so the view stays detached
                    // until setView adds it.
                    ViewGroup messageView = (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.pspdf__document_editor_alert_dialog, new LinearLayout(context), false);
                    ImageView imageViewView = (ImageView) messageView.findViewById(R.id.pspdf__alert_dialog_img);
                    TextView messageTextView = (TextView) messageView.findViewById(R.id.pspdf__alert_dialog_label);
                    messageTextView.setText(messageRes);

                    ProgressDrawable drawable = new ProgressDrawable(context, imageViewView);
                    drawable.state.backgroundColor = -1;

                    // Full opacity, 0xFF out of 255.
                    drawable.setAlpha(0xFF);
                    // Tint the spinner with the theme's primary color.
                    TypedValue typedValue = new TypedValue();
                    // With resolveRefs true a color reference is followed, so typedValue.data
                    // holds the color integer itself rather than a resource id.
                    context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                    // A one-color array with colorIndex 0 keeps the spinner on that primary color.
                    drawable.state.setColors(new int[]{typedValue.data});
                    drawable.state.colorIndex = 0;
                    imageViewView.setImageDrawable(drawable);
                    drawable.start();

                    // Not cancelable, so the back key does not close it and the caller has to call
                    // dismiss when the work ends.
                    dialog = new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
                            .setView(messageView)
                            .setCancelable(false).show();
                }

                @Override
                public void showErrorDialog(@NonNull final Context context, @StringRes int errorMessageRes) {
                    // Replaces a still-open progress dialog, so an error reported after a failed
                    // write takes its place.
                    dismiss();

                    // Unlike the progress dialog, the user can close this one with OK or the back
                    // key.
                    dialog = new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
                            .setMessage(errorMessageRes)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();
                }

                @Override
                public void dismiss() {
                    // The null and isShowing checks make dismiss a no-op before any show and on
                    // repeated calls.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };

    // Default implementations
    @NonNull
    public static final TempFileCreator defaultTempFileCreator = new TempFileCreator() {
        @NonNull
        @Override
        public final String createTempFile(@NonNull Context context) throws IOException {
            // A null path becomes an IOException, so callers get either a non-null path or an
            // exception.
            String filePath = ContentUtils.createTempFilePath(context, "pdf");
            if (filePath == null) {
                throw new IOException("Failed to create temporary file.");
            }
            return filePath;
        }
    };

    /**
     * Every failure surfaces as an IOException, so SaveCallable's cleanup still runs and the
     * writer callback receives an error.
     */
    @NonNull
    public static final DocumentExporter defaultExporter = new DocumentExporter() {
        @Override
        public final void exportDocument(@NonNull PSPDFDocumentEditor activity,
                                         @NonNull PSPDFDocument document,
                                         @NonNull DocumentSaveOptions options,
                                         @NonNull String targetPath,
                                         @Nullable HashSet<Integer> include,
                                         boolean exportSelectedPages) throws IOException {
            // Export mode needs at least one selected page: with include null or empty, e.g. {},
            // it throws before anything is written to targetPath.
            if (exportSelectedPages) {
                if (include == null || include.isEmpty()) {
                    throw new IOException("Failed to export file. Invalid selected pages state.");
                }

                // Only the listed pages go to targetPath, using the options converted to the
                // editor's internal form; a false result becomes an IOException.
                if (!activity.exportPagesToFilePath(include, targetPath, document.getInternal().convertSaveOptions(options))) {
                    throw new IOException("Failed to export file to new destination.");
                }
            } else {
                // A regular save writes the whole edited document to targetPath with the same
                // converted options.
                if (!activity.writeToFilePath(targetPath, document.getInternal().convertSaveOptions(options))) {
                    throw new IOException("Failed to save file to new destination.");
                }
            }
        }
    };

    @NonNull
    public static final UriFileMover defaultFileMover = new UriFileMover() {
        @Override
        public final void moveOrCopyFile(@NonNull Context context,
                                         @NonNull String inputPath,
                                         @NonNull Uri outputUri) throws IOException {
            boolean isMoved = false;
            // The scheme check ignores case, so FILE also tries a rename; any other scheme, such
            // as content, goes straight to the copy.
            if ("file".equalsIgnoreCase(outputUri.getScheme())) {
                File output = new File(outputUri.getPath());
                File input = new File(inputPath);
                // After a successful rename nothing is left at inputPath, so SaveCallable's later
                // delete has nothing to remove.
                isMoved = input.renameTo(output);
            }

            // A failed rename, e.g. across mount points, and every content: URI fall back to a
            // byte copy through the ContentResolver, truncating the target with mode "wt".
            if (!isMoved) {
                ContentResolver contentResolver = context.getContentResolver();
                FileInputStream inputStream = new FileInputStream(inputPath);
                OutputStream outputStream = contentResolver.openOutputStream(outputUri, "wt");
                // openOutputStream may return null; that case becomes an IOException before any
                // bytes are copied.
                if (outputStream == null) {
                    throw new IOException("Couldn't open output stream!");
                }
                ContentUtils.copyStream(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
            }
        }
    };

    /**
     * Delegates to the private no-argument constructor, leaving the three strategy fields null
     * until the setters fill them.
     */
    public DocumentSaveListener(byte ignored) {
        this();
    }

    private DocumentSaveListener() {}

    /**
     * Bundles one of each strategy, each starting at the matching public static default.
     */
    public static final class DocumentSaveConfig {
        @NonNull
        public DocumentSaveListener.TempFileCreator creator = defaultTempFileCreator;
        @NonNull
        public DocumentSaveListener.DocumentExporter exporter = defaultExporter;
        @NonNull
        public DocumentSaveListener.UriFileMover fileMover = defaultFileMover;
    }

    /**
     * Must return a writable local path for the intermediate file, or throw; it must not return
     * null.
     */
    public interface TempFileCreator {
        @NonNull
        String createTempFile(@NonNull Context context) throws IOException;
    }

    /**
     * Writes into targetPath the pages in include when exportSelectedPages is true, otherwise the
     * whole document.
     */
    public interface DocumentExporter {
        void exportDocument(@NonNull PSPDFDocumentEditor activity,
                            @NonNull PSPDFDocument document,
                            @NonNull DocumentSaveOptions options,
                            @NonNull String targetPath,
                            @Nullable HashSet<Integer> include,
                            boolean exportSelectedPages) throws IOException;
    }

    /**
     * Moves or copies the file at inputPath to outputUri; the caller deletes inputPath afterwards
     * either way.
     */
    public interface UriFileMover {
        void moveOrCopyFile(@NonNull Context context, @NonNull String inputPath, @NonNull Uri outputUri) throws IOException;
    }

    /**
     * Each static setter assigns one field and returns the same listener, so calls nest, e.g.
     * setFileMover(setExporter(setTempFileCreator(l, c), e), m).
     */
    public static DocumentSaveListener setTempFileCreator(DocumentSaveListener listener, TempFileCreator creator) {
        listener.tempFileCreator = creator;
        return listener;
    }

    public static DocumentSaveListener setExporter(DocumentSaveListener listener, DocumentExporter exporter) {
        listener.exporter = exporter;
        return listener;
    }

    public static DocumentSaveListener setFileMover(DocumentSaveListener listener, UriFileMover fileMover) {
        listener.fileMover = fileMover;
        return listener;
    }

    /**
     * These getters return the same instances created with this listener, so state such as the
     * open progress dialog is shared by all callers.
     */
    @NonNull
    @Override
    public PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return saveOptionsBuilder;
    }

    @NonNull
    @Override
    public PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator() {
        return uriValidator;
    }

    @NonNull
    @Override
    public PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter() {
        return documentFileWriter;
    }

    @NonNull
    @Override
    public PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }
}
