package com.pspdfkit.listeners;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.DocumentSaveListener;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

/**
 * Default editor listener that routes done, export and file chooser events through replaceable
 * handlers. Build instances with Builder; the constructor is private.
 */
public class PSPDFDefaultDocumentEditorListener implements PSPDFDocumentEditorListener {

    /**
     * Set only by create() through the private setter; stays null on any instance not built by
     * Builder.
     */
    @NonNull
    private DocumentSaveOptionsBuilder documentSaveOptionsBuilder;
    @NonNull
    private UriValidator uriValidator;
    @NonNull
    private OnDoneHandler onDoneHandler = getDefaultOnDoneHandler();
    @NonNull
    private OnExportHandler onExportHandler = getDefaultOnExportHandler();
    @NonNull
    private OnFileChooserResultHandler onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();
    @NonNull
    private DocumentFileWriter documentFileWriter;
    @NonNull
    private ProgressFeedback progressFeedback;

    /**
     * Private so that every instance comes from Builder.create() with all four components set.
     */
    private PSPDFDefaultDocumentEditorListener() {
    }

    /**
     * Handle a {@link #onDone(Context, PSPDFDocumentEditor, View, boolean, PSPDFDocumentEditorListenerCallback)} event.
     *
     * @see #setOnDoneHandler(OnDoneHandler)
     */
    public interface OnDoneHandler {
        void onDone(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull View view, boolean canSaveToCurrentLocation,
                    @NonNull PSPDFDocumentEditorListenerCallback callback);
    }

    /**
     * Handle a {@link #onExportPages(Context, PSPDFDocumentEditor, HashSet, PSPDFDocumentEditorListenerCallback)} event.
     *
     * @see #setOnExportHandler(OnExportHandler)
     */
    public interface OnExportHandler {
        void onExportPages(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages,
                           @NonNull PSPDFDocumentEditorListenerCallback callback);
    }

    /**
     * Handle a {@link #onFileChooserResult(Context, PSPDFDocumentEditor, Uri, HashSet, int, PSPDFDocumentEditorListenerCallback)} event.
     *
     * @see #setOnFileChooserResultHandler(OnFileChooserResultHandler)
     */
    public interface OnFileChooserResultHandler {
        void onFileChooserResult(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull Uri destinationUri,
                                 @NonNull HashSet<Integer> selectedPages, int internalRequestCode, @NonNull PSPDFDocumentEditorListenerCallback callback);
    }

    /**
     * Validates the selected URI.
     */
    public interface UriValidator {
        /**
         * Must end by calling exactly one of the callback methods, otherwise the save flow stops
         * silently.
         */
        void validateUri(@NonNull final Context context, @NonNull final Uri uri, @NonNull final UriValidatorCallback callback);
    }

    /**
     * Callback to be invoked once the result of {@link UriValidator#validateUri(Context, Uri, UriValidatorCallback)} is known.
     */
    public interface UriValidatorCallback {
        /**
         * Leads to the document being written to the chosen URI.
         */
        void onUriValid();

        /**
         * Leads to the error dialog being shown to the user.
         */
        void onUriInvalid();

        /**
         * Ends the flow without writing anything or showing any feedback.
         */
        void onCancel();
    }

    /**
     * Provides the save options used when writing the document.
     */
    public interface DocumentSaveOptionsBuilder {
        @NonNull
        DocumentSaveOptions getDocumentSaveOptions(@NonNull PSPDFDocument document);
    }

    /**
     * Writes the edited document to its destination.
     */
    public interface DocumentFileWriter {
        /**
         * selectedPages is null when saving the whole document to its own URI. isExportOperation
         * is true only for the export request code.
         */
        void writeFile(@NonNull final Context context, @NonNull final PSPDFDocumentEditor documentEditor, @NonNull final DocumentSaveOptions documentSaveOptions, @Nullable final HashSet<Integer> selectedPages, @NonNull final Uri destinationUri, boolean isExportOperation, @NonNull final DocumentFileWriterCallback callback);
    }

    /**
     * Callback for reporting the result of file writing operation.
     */
    public interface DocumentFileWriterCallback {
        /**
         * Dismisses the progress dialog and reports the destination URI to the editor callback.
         */
        void onDocumentFileWriteSuccess();

        /**
         * Shows the error dialog in place of the progress dialog; dismiss() is not called first.
         */
        void onDocumentFileWriteError();
    }

    /**
     * Provides access to interactivity handling a loading progress feedback.
     */
    public interface ProgressFeedback {
        /**
         * Shown before every write, so it must tolerate being followed by either dismiss() or
         * showErrorDialog().
         */
        void showIndeterminateProgressDialog(@NonNull final Context context, @StringRes final int progressMessageResId);

        void showErrorDialog(@NonNull final Context context, @StringRes int message);

        void dismiss();
    }

    /**
     * The current {@link OnDoneHandler}, replace with {@link #setOnDoneHandler(OnDoneHandler)} to change the default behavior.
     */
    @NonNull
    public OnDoneHandler getOnDoneHandler() {
        return onDoneHandler;
    }

    /**
     * Handler called when a 'done' action is triggered.
     */
    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnDoneHandler(@NonNull OnDoneHandler onDoneHandler) {
        // Replaces the default flow entirely; a custom handler must do its own saving.
        this.onDoneHandler = onDoneHandler;
        return this;
    }

    /**
     * The current {@link OnExportHandler}, replace with {@link #setOnExportHandler(OnExportHandler)} to change the default behavior.
     */
    @NonNull
    public OnExportHandler getOnExportHandler() {
        return onExportHandler;
    }

    /**
     * Handler called when an 'export' action is triggered.
     */
    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnExportHandler(@NonNull OnExportHandler onExportHandler) {
        // Replaces the default export flow, including opening the file chooser.
        this.onExportHandler = onExportHandler;
        return this;
    }

    /**
     * This handler will be called whenever the user chooses the destination for the document.
     */
    @NonNull
    public OnFileChooserResultHandler getOnFileChooserResultHandler() {
        return onFileChooserResultHandler;
    }

    /**
     * This handler will be called whenever the user chooses the destination for the document.
     */
    @NonNull
    public PSPDFDefaultDocumentEditorListener setOnFileChooserResultHandler(@NonNull OnFileChooserResultHandler onFileChooserResultHandler) {
        // The replacement also takes over URI validation and writing for both save-as and export
        // results.
        this.onFileChooserResultHandler = onFileChooserResultHandler;
        return this;
    }

    /**
     * See {@link PSPDFDefaultDocumentEditorListener.Builder#setDocumentSaveOptionsBuilder(DocumentSaveOptionsBuilder)}.
     */
    @NonNull
    public DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return documentSaveOptionsBuilder;
    }

    /**
     * See {@link PSPDFDefaultDocumentEditorListener.Builder#setUriValidator(UriValidator)}.
     */
    @NonNull
    public UriValidator getUriValidator() {
        return uriValidator;
    }

    /**
     * See {@link PSPDFDefaultDocumentEditorListener.Builder#setDocumentFileWriter(DocumentFileWriter)}.
     */
    @NonNull
    public DocumentFileWriter getDocumentFileWriter() {
        return documentFileWriter;
    }

    /**
     * See {@link PSPDFDefaultDocumentEditorListener.Builder#setProgressFeedback(ProgressFeedback)}.
     */
    @NonNull
    public ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }

    /**
     * Builds a {@link PSPDFDefaultDocumentEditorListener}.
     * <p>
     * Its {@link UriValidator}, {@link DocumentSaveOptionsBuilder}, {@link DocumentFileWriter} and
     * {@link ProgressFeedback} start with the default implementation and can be replaced with the setters
     * or with {@link #setDefaultDocumentEditorListenerImpl(PSPDFDefaultDocumentEditorListenerInternal)}.
     */
    public static class Builder {
        /**
         * Holding the four components here lets create() hand them to the private instance
         * setters.
         */
        @NonNull
        private DocumentSaveOptionsBuilder documentSaveOptionsBuilderParam;
        @NonNull
        private UriValidator uriValidatorParam;
        @NonNull
        private DocumentFileWriter documentFileWriterParam;
        @NonNull
        private ProgressFeedback progressFeedbackParam;

        public Builder() {
            DocumentSaveListener.DocumentSaveConfig defaults = new DocumentSaveListener.DocumentSaveConfig();
            // Starts from a DocumentSaveListener given the default temp file creator, exporter and
            // file mover; its save options builder, URI validator, file writer and progress
            // feedback become the components.
            setDefaultDocumentEditorListenerImpl(DocumentSaveListener.setFileMover(DocumentSaveListener.setExporter(DocumentSaveListener.setTempFileCreator(new DocumentSaveListener((byte) 0), defaults.creator), defaults.exporter), defaults.fileMover));
        }

        @NonNull
        public Builder setDefaultDocumentEditorListenerImpl(@NonNull PSPDFDefaultDocumentEditorListenerInternal listenerImpl) {
            this.documentSaveOptionsBuilderParam = listenerImpl.getDocumentSaveOptionsBuilder();
            this.uriValidatorParam = listenerImpl.getUriValidator();
            this.documentFileWriterParam = listenerImpl.getDocumentFileWriter();
            this.progressFeedbackParam = listenerImpl.getProgressFeedback();
            return this;
        }

        /**
         * Provides the save options to the editor listener.
         */
        @NonNull
        public Builder setDocumentSaveOptionsBuilder(@NonNull DocumentSaveOptionsBuilder builder) {
            this.documentSaveOptionsBuilderParam = builder;
            return this;
        }

        /**
         * Sets the validator used for the destination URI chosen by the user.
         */
        @NonNull
        public Builder setUriValidator(@NonNull UriValidator builder) {
            this.uriValidatorParam = builder;
            return this;
        }

        /**
         * Handle saving the document with extra care to the direction on where to save it or to display
         * a customized UI when the process carries on.
         */
        @NonNull
        public Builder setDocumentFileWriter(@NonNull DocumentFileWriter documentFileWriter) {
            this.documentFileWriterParam = documentFileWriter;
            return this;
        }

        /**
         * Display the progress so the user knows what is happening on the UI and to report errors.
         */
        @NonNull
        public Builder setProgressFeedback(@NonNull ProgressFeedback progressFeedback) {
            this.progressFeedbackParam = progressFeedback;
            return this;
        }

        /**
         * Creates a new {@link PSPDFDefaultDocumentEditorListener} that wraps a set of handlers all
         * with a default implementation. Use the setters on a returned instance to modify the behavior.
         */
        @NonNull
        public PSPDFDefaultDocumentEditorListener create() {
            // Every instance is made here, so the four components are set before the listener is
            // used.
            return new PSPDFDefaultDocumentEditorListener()
                    .setDocumentSaveOptionsBuilder(documentSaveOptionsBuilderParam)
                    .setUriValidator(uriValidatorParam)
                    .setDocumentFileWriter(documentFileWriterParam)
                    .setProgressFeedback(progressFeedbackParam);
        }
    }

    @Override
    public void onDone(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull View view, boolean canSaveToCurrentLocation, @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onDoneHandler.onDone(context, documentEditor, view, canSaveToCurrentLocation, callback);
    }

    @Override
    public void onExportPages(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages, @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onExportHandler.onExportPages(context, documentEditor, selectedPages, callback);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onFileChooserResult(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull Uri destinationUri, @NonNull HashSet<Integer> selectedPages, int internalRequestCode, @NonNull PSPDFDocumentEditorListenerCallback callback) {
        onFileChooserResultHandler.onFileChooserResult(context, documentEditor, destinationUri, selectedPages, internalRequestCode, callback);
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setDocumentSaveOptionsBuilder(@NonNull DocumentSaveOptionsBuilder builder) {
        this.documentSaveOptionsBuilder = builder;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setUriValidator(@NonNull UriValidator builder) {
        this.uriValidator = builder;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setDocumentFileWriter(@NonNull DocumentFileWriter documentFileWriter) {
        this.documentFileWriter = documentFileWriter;
        return this;
    }

    @NonNull
    private PSPDFDefaultDocumentEditorListener setProgressFeedback(@NonNull ProgressFeedback progressFeedback) {
        this.progressFeedback = progressFeedback;
        return this;
    }

    @NonNull
    private OnDoneHandler getDefaultOnDoneHandler() {
        return new OnDoneHandler() {
            @Override
            public void onDone(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull View view, boolean canSaveToCurrentLocation, @NonNull PSPDFDocumentEditorListenerCallback callback) {
                // Below KitKat no menu is shown; on KitKat or later, when the current location cannot
                // be saved to, the file chooser opens. Below KitKat a document without a URI gets no action at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (canSaveToCurrentLocation) {
                        showDefaultDocumentSaveOptions(context, documentEditor, view, callback);
                    } else {
                        openFileChooser(context, SAVE_FILE_CHOOSER_REQUEST_CODE);
                    }
                } else if (documentEditor.getDocument().getUri() != null) {
                    // If the document has a backing URI, write to it.
                    saveDocument(context, documentEditor, callback);
                }
            }
        };
    }

    @NonNull
    private OnExportHandler getDefaultOnExportHandler() {
        return new OnExportHandler() {
            @Override
            public void onExportPages(@NonNull Context context, @NonNull PSPDFDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages, @NonNull PSPDFDocumentEditorListenerCallback callback) {
                // selectedPages is not passed on; the selection is taken from the file chooser
                // result later. The context must be an AppCompatActivity.
                openFileChooser(context, EXPORT_FILE_CHOOSER_REQUEST_CODE);
            }
        };
    }

    @NonNull
    private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
        return new OnFileChooserResultHandler() {
            @Override
            public void onFileChooserResult(@NonNull final Context context, @NonNull final PSPDFDocumentEditor documentEditor, @NonNull final Uri destinationUri, @NonNull final HashSet<Integer> selectedPages, final int internalRequestCode, @NonNull final PSPDFDocumentEditorListenerCallback callback) {
                uriValidator.validateUri(context, destinationUri, new UriValidatorCallback() {
                    @Override
                    public void onUriValid() {
                        // Any request code other than export, including save-as, is written as a
                        // full-document save.
                        boolean isExportOperation = internalRequestCode == EXPORT_FILE_CHOOSER_REQUEST_CODE;
                        saveDocument(context, documentEditor, destinationUri, selectedPages, isExportOperation, callback);
                    }

                    @Override
                    public void onUriInvalid() {
                        progressFeedback.showErrorDialog(context, R.string.pspdf__document_edit_not_supported);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showDefaultDocumentSaveOptions(@NonNull final Context context, @NonNull final PSPDFDocumentEditor documentEditor, @NonNull View view, @NonNull final PSPDFDocumentEditorListenerCallback callback) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__menu_document_editor_save) {
                    saveDocument(context, documentEditor, callback);
                } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
                    openFileChooser(context, SAVE_FILE_CHOOSER_REQUEST_CODE);
                }

                // Returning false leaves the event unconsumed; the save or chooser call has
                // already been made.
                return false;
            }
        });
        menu.inflate(R.menu.pspdf__menu_document_editor_save);
        menu.show();
    }

    /**
     * Lets the user pick where to save the document; the result arrives in the activity's onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void openFileChooser(@NonNull Context context, final int requestCode) {
        // Throws ClassCastException if the context is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) context;
        // ACTION_CREATE_DOCUMENT needs KitKat or later, hence the TargetApi annotation.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // The result has to be forwarded to onFileChooserResult with this request code so that
        // export and save-as are told apart.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Save the document to the same URI.
     */
    @MainThread
    private void saveDocument(@NonNull final Context context,
                              @NonNull final PSPDFDocumentEditor documentEditor,
                              @NonNull final PSPDFDocumentEditorListenerCallback documentEditorListenerCallback) {
        // Save the document to the original source - but only if there is an output URI (i.e. the document was loaded from a file).
        final Uri outputUri = documentEditor.getDocument().getUri();
        // Documents without a backing URI are skipped with no feedback to the user.
        if (outputUri != null) {
            // The selection is null and the export flag false: the whole document is written back
            // to its source.
            saveDocument(context, documentEditor, outputUri, null, false, documentEditorListenerCallback);
        }
    }

    /**
     * Save the document to the given {@link Uri}.
     */
    @MainThread
    private void saveDocument(@NonNull final Context context,
                              @NonNull final PSPDFDocumentEditor documentEditor,
                              @NonNull final Uri destinationUri,
                              @Nullable final HashSet<Integer> selectedPages,
                              final boolean saveAsNewVersion,
                              @NonNull final PSPDFDocumentEditorListenerCallback documentEditorListenerCallback) {
        // Show a progress feedback.
        progressFeedback.showIndeterminateProgressDialog(context, saveAsNewVersion ? R.string.pspdf__exporting  : R.string.pspdf__saving);

        // Build the save options.
        DocumentSaveOptions documentSaveOptions = documentSaveOptionsBuilder.getDocumentSaveOptions(documentEditor.getDocument());

        // Saves the document in a persistent way.
        documentFileWriter.writeFile(context, documentEditor, documentSaveOptions, selectedPages, destinationUri, saveAsNewVersion, new DocumentFileWriterCallback() {
            @Override
            public void onDocumentFileWriteSuccess() {
                progressFeedback.dismiss();
                // The editor callback is told of completion only on success, never on error.
                documentEditorListenerCallback.onFileWriteComplete(destinationUri);
            }

            @Override
            public void onDocumentFileWriteError() {
                progressFeedback.showErrorDialog(context,  R.string.pspdf__document_could_not_be_saved);
            }
        });
    }
}
