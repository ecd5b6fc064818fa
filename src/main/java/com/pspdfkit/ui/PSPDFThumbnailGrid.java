package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.DocumentEditor;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.PageCreatorDialogFragment;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.PSPDFDocumentEditorListener;
import com.pspdfkit.listeners.PSPDFDocumentEditorListenerCallback;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The thumbnail grid over the document: every page as a thumbnail, the current one highlighted. A
 * tap on a page shows it and hides the grid. With a document editor listener and the licence's
 * document editor feature, its edit button (or a long press on a page, which it selects) starts
 * editing the pages in an editor session: a tap selects a page; add page inserts a new page after
 * the last selected (or the current) page, export (enabled while pages are selected) hands the
 * selected pages to the listener, and done lets the listener save the session.
 */
public class PSPDFThumbnailGrid extends FrameLayout implements PSPDFViews.PSPDFView, ThumbnailGridRecyclerView.PageSelectionListener {
    @NonNull private final ThumbnailGridRecyclerView recyclerView;
    @NonNull private final List<OnVisibilityChangedListener> visibilityListeners = new ArrayList<>();
    @NonNull private final Button editButton;
    @NonNull private final LinearLayout editingButtons;
    @Nullable private ThumbnailGridThemeConfiguration themeConfiguration;
    @Nullable private EventBus eventBus;
    @Nullable private PSPDFDocument document;
    @Nullable private PSPDFDocumentEditorListener documentEditorListener;
    @Nullable private PSPDFDocumentEditorListenerCallback savedCallback;
    /** The editor of the pages while they are being edited, else null. */
    @Nullable private DocumentEditor documentEditor;
    private int page;

    public PSPDFThumbnailGrid(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A clickable view consumes touches, so taps on empty areas of the grid do not reach the
        // views beneath it.
        setClickable(true);
        recyclerView = new ThumbnailGridRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int margin = ViewUtils.dpToPx(context, 16);
        editButton = new Button(context);
        editButton.setId(R.id.pspdf__thumbnail_grid_edit);
        editButton.setText(R.string.pspdf__edit);
        editButton.setVisibility(GONE);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditing();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(editButton, buttonParams);

        editingButtons = new LinearLayout(context);
        editingButtons.setVisibility(GONE);
        addEditingButton(R.id.pspdf__thumbnail_grid_add_page, R.string.pspdf__add_page);
        addEditingButton(R.id.pspdf__thumbnail_grid_export, R.string.pspdf__document_editor_export);
        addEditingButton(R.id.pspdf__thumbnail_grid_done, R.string.pspdf__document_editor_done);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        barParams.setMargins(margin, margin, margin, margin);
        addView(editingButtons, barParams);
    }

    private void addEditingButton(final int id, @StringRes int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editing buttons act only during an editor session with a listener; at other
                // times clicks are ignored.
                if (documentEditor == null || documentEditorListener == null) {
                    return;
                }
                if (id == R.id.pspdf__thumbnail_grid_add_page) {
                    addPage(documentEditor);
                } else if (id == R.id.pspdf__thumbnail_grid_export) {
                    documentEditorListener.onExportPages(getContext(), documentEditor, recyclerView.getSelectedPages(), callbackFor(PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE));
                } else {
                    // Done is told whether the document can be overwritten where it is, so the
                    // listener can choose between saving in place and save as.
                    documentEditorListener.onDone(getContext(), documentEditor, v, canSaveToCurrentLocation(documentEditor.getDocument()), callbackFor(PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE));
                }
            }
        });
        editingButtons.addView(button);
    }

    public void setThemeConfiguration(@NonNull ThumbnailGridThemeConfiguration themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
    }

    /**
     * Offers the document editor (when the licence has its feature) with the listener; the callback
     * hears of the document saved by done or save as. A null listener offers no editor.
     */
    public void setDocumentEditorListener(@Nullable PSPDFDocumentEditorListener listener, @Nullable PSPDFDocumentEditorListenerCallback savedCallback) {
        this.documentEditorListener = listener;
        this.savedCallback = savedCallback;
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        this.document = document;
        // A new document drops any editor session, and the grid shows the non-editing buttons
        // again.
        documentEditor = null;
        editingButtons.setVisibility(GONE);
        // The listener must be set before this call for the edit button to appear; a later
        // setDocumentEditorListener does not show the button.
        editButton.setVisibility(documentEditorListener != null && GlobalState.getCache().hasDocumentEditorFeature() ? VISIBLE : GONE);
        // Without a theme set here, a default theme is built. A theme set after this call takes
        // effect only at the next setDocument.
        recyclerView.setDocument(document, configuration, themeConfiguration != null ? themeConfiguration
                : new ThumbnailGridThemeConfiguration.Builder(getContext()).build(), this);
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void clearDocument() {
        eventBus = null;
        document = null;
        documentEditor = null;
        editButton.setVisibility(GONE);
        editingButtons.setVisibility(GONE);
        recyclerView.clearDocument();
    }

    /** Opens an editor session on the document, whose pages the grid shows from now on. */
    private void enterEditing() {
        if (document == null) {
            return;
        }
        // Each session starts a fresh editor. The edit button is hidden while editing, so a second
        // session cannot be opened on top of this one.
        documentEditor = new DocumentEditor(document);
        recyclerView.setEditor(documentEditor.nativeEditor);
        editButton.setVisibility(GONE);
        editingButtons.setVisibility(VISIBLE);
        // Refreshes the export button for the selection the editor's grid starts with.
        onPageSelectionStateChanged();
    }

    /** Opens the new page dialog; the page it configures goes after the last selected (or the current) page. */
    private void addPage(@NonNull final DocumentEditor editor) {
        HashSet<Integer> selected = recyclerView.getSelectedPages();
        // The new page goes after the highest selected index, else after the current page. With
        // {2, 5} selected it is inserted at index 6 and sized like page 5; with nothing selected
        // on page 0, it goes in at index 1.
        final int after = selected.isEmpty() ? page : Collections.max(selected);
        Size size = editor.nativeEditor.getRotatedPageSize(after);
        // The context must be an AppCompatActivity; any other context makes this cast throw.
        PageCreatorDialogFragment.open(((AppCompatActivity) getContext()).getSupportFragmentManager(), new PageCreatorDialogFragment.PageCreatedListener() {
            @Override
            public void onPageConfigured(@NonNull NativeNewPageConfiguration newPageConfiguration) {
                editor.nativeEditor.insertPage(after + 1, newPageConfiguration);
                // The grid reloads its pages so the inserted page appears.
                recyclerView.onPagesChanged();
            }
        }, (int) size.width, (int) size.height);
    }

    /** The listener's callback: a saved document goes to the saved callback, an export changes nothing. */
    @NonNull
    private PSPDFDocumentEditorListenerCallback callbackFor(final int requestCode) {
        return new PSPDFDocumentEditorListenerCallback() {
            @Override
            public void onFileWriteComplete(@NonNull Uri fileUri) {
                // Only a completed save reaches the saved callback; an export completion is
                // dropped.
                if (requestCode == PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE && savedCallback != null) {
                    savedCallback.onFileWriteComplete(fileUri);
                }
            }
        };
    }

    private boolean canSaveToCurrentLocation(@NonNull PSPDFDocument document) {
        Uri uri = document.getUri();
        // A document without a URI can never be saved in place.
        if (uri == null) {
            return false;
        }
        // "file" URIs are checked on disk; any other scheme is checked through DocumentFile.
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()).canWrite() : DocumentFile.fromSingleUri(getContext(), uri).canWrite();
    }

    /**
     * The destination the file chooser gave for the editor's export or save as (the request code
     * says which); nothing while no pages are being edited.
     */
    public void onFileChooserResult(@NonNull Uri destinationUri, int requestCode) {
        if (documentEditor != null && documentEditorListener != null) {
            documentEditorListener.onFileChooserResult(getContext(), documentEditor, destinationUri, recyclerView.getSelectedPages(), requestCode, callbackFor(requestCode));
        }
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        // Kept so that show and setDocument can restore the highlight.
        this.page = page;
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void onPageClick(int page) {
        if (eventBus != null) {
            eventBus.post(new Commands.ShowPage(page));
        }
        // Without an event bus the page is not shown, but the grid still hides.
        hide();
    }

    /** Where the grid offers the edit button, a long press starts editing with the page selected. */
    @Override
    public void onPageLongClick(int page) {
        // Only while the edit button is shown: during a session it is hidden, so a long press then
        // does nothing at all.
        if (editButton.getVisibility() == VISIBLE) {
            enterEditing();
            // The page is toggled after entering, so the selection belongs to the editor's grid.
            recyclerView.toggleSelectionAt(page);
        }
    }

    /** Export acts on the selected pages: it is enabled only while pages are selected. */
    @Override
    public void onPageSelectionStateChanged() {
        editingButtons.findViewById(R.id.pspdf__thumbnail_grid_export).setEnabled(!recyclerView.getSelectedPages().isEmpty());
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Showing does not notify the visibility listeners; only hide does.
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void hide() {
        // Only a change from visible notifies listeners, so a repeated hide is silent.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            // Iterates over a copy so that a listener can remove itself in onHide without breaking
            // the loop.
            for (OnVisibilityChangedListener listener : new ArrayList<>(visibilityListeners)) {
                listener.onHide(this);
            }
        }
    }

    @Override
    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_THUMBNAIL_GRID;
    }
}
