package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

/**
 * Listener that handles document changes and editor actions.
 * <p>
 * For most implementations use {@link PSPDFDefaultDocumentEditorListener}.
 */
public interface PSPDFDocumentEditorListener {

    // Unique request codes for document editor listeners.
    int EXPORT_FILE_CHOOSER_REQUEST_CODE = 998;
    /**
     * Kept apart from the export code so onFileChooserResult can tell save-as from export.
     * Activity request codes must not collide with these values.
     */
    int SAVE_FILE_CHOOSER_REQUEST_CODE = 999;

    /**
     * Called when the user clicks the "Done" button in the editor.
     * Default implementation offers saving to the current {@link Uri} or choosing a new one
     * with the {@link android.content.Intent#ACTION_CREATE_DOCUMENT} API when the document can be saved
     * to its current location, and otherwise saves directly to the document's {@link Uri} if it has one.
     * <p>
     *
     * @param context                    context reference.
     * @param documentEditor             document and related editor settings.
     * @param view                       view reference for use if showing a popup menu.
     * @param canSaveToCurrentLocation   flag to indicate if the document can be saved to its current location.
     * @param documentEditorListenerCallback callback to interact with {@link PSPDFDocumentEditor}.
     */
    void onDone(@NonNull Context context,
                @NonNull PSPDFDocumentEditor documentEditor,
                @NonNull View view, boolean canSaveToCurrentLocation,
                @NonNull PSPDFDocumentEditorListenerCallback documentEditorListenerCallback);

    /**
     * Called when the user clicks the "Export" button in the editor.
     * Default implementation exports the document to the user's preferred {@link Uri},
     * chosen with the {@link android.content.Intent#ACTION_CREATE_DOCUMENT} API.
     *
     * @param context             context reference.
     * @param documentEditor      document and related editor settings.
     * @param selectedPages       {@link HashSet} of page indexes that are currently selected.
     *                            Empty if document pages are not in selection mode.
     * @param documentEditorListenerCallback callback to interact with {@link PSPDFDocumentEditor}.
     */
    void onExportPages(@NonNull Context context,
                       @NonNull PSPDFDocumentEditor documentEditor,
                       @NonNull HashSet<Integer> selectedPages,
                       @NonNull PSPDFDocumentEditorListenerCallback documentEditorListenerCallback);

    /**
     * Called when the user selects a destination after he decided to save to a different file.
     * (e.g: "Save as...").
     *
     * @param context             context reference.
     * @param documentEditor      document and related editor settings.
     * @param fileUri             URI of the user selected file.
     * @param selectedPages       {@link HashSet} of page indexes that are currently selected.
     *                            Empty if document pages are not in selection mode.
     * @param internalRequestCode request code for distinguishing between "save as" and "export".
     * @param documentEditorListenerCallback callback to interact with {@link PSPDFDocumentEditor}.
     */
    void onFileChooserResult(@NonNull Context context,
                             @NonNull PSPDFDocumentEditor documentEditor,
                             @NonNull Uri fileUri,
                             @NonNull HashSet<Integer> selectedPages,
                             int internalRequestCode,
                             @NonNull PSPDFDocumentEditorListenerCallback documentEditorListenerCallback);
}
