package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.PageCreatorStyle;
import com.pspdfkit.framework.PageSelectionManager;
import com.pspdfkit.framework.ThumbnailGridAdapter;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.jni.NativeDocumentEditor;

import java.util.HashSet;

/**
 * The thumbnail grid: a thumbnail of each page with its label, in as many columns as fit. One page
 * (the one shown) can be highlighted; taps and long presses on a page, and changes of the page
 * selection, go to the listener. With an editor session it shows the session's pages, and a tap
 * selects or unselects a page.
 */
public class ThumbnailGridRecyclerView extends RecyclerView {
    /** Told of taps on pages and of changes to the selected pages. */
    public interface PageSelectionListener {
        void onPageClick(int page);

        void onPageLongClick(int page);

        void onPageSelectionStateChanged();
    }

    /**
     * Thumbnail width in dp; the adapter gets it in pixels.
     */
    private static final int THUMBNAIL_WIDTH_DP = 104;
    private final int thumbnailWidth;
    private final int cellWidth;
    @NonNull private final GridLayoutManager layoutManager;
    @Nullable private ThumbnailGridAdapter adapter;
    @Nullable private PageSelectionManager selectionManager;

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        super(context);
        thumbnailWidth = ViewUtils.dpToPx(context, THUMBNAIL_WIDTH_DP);
        // The cell holds the thumbnail, its highlight frame and the cell's padding.
        cellWidth = thumbnailWidth + ViewUtils.dpToPx(context, 16);
        // One column until the first size change sets the real count.
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration,
                            @NonNull ThumbnailGridThemeConfiguration themeConfiguration, @Nullable PageSelectionListener listener) {
        PageCreatorStyle style = new PageCreatorStyle();
        style.styleRes = themeConfiguration.getItemLabelTextStyle();
        style.drawableRes = themeConfiguration.getItemLabelBackground();
        setBackgroundColor(themeConfiguration.getBackgroundColor());
        // A new manager for each document, so an earlier document's selection is dropped.
        selectionManager = new PageSelectionManager(listener);
        adapter = new ThumbnailGridAdapter(getContext(), document, style, listener, selectionManager, configuration, thumbnailWidth);
        setAdapter(adapter);
    }

    /**
     * Until the next setDocument, the setters and toggles here do nothing and no pages are
     * selected.
     */
    public void clearDocument() {
        adapter = null;
        selectionManager = null;
        setAdapter(null);
    }

    /** Shows the editor session's pages, whose taps select them (null: the document's pages, taps open them). */
    public void setEditor(@Nullable NativeDocumentEditor editor) {
        // Without a document, the editor is not kept.
        if (adapter != null && selectionManager != null) {
            adapter.editor = editor;
            selectionManager.setSelectionEnabled(editor != null);
            // Every cell is bound again, since each one's look and tap behaviour change.
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the pages again, after the editor session changed them. */
    public void onPagesChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Selects or unselects the page shown at the position (while pages are selected by taps). */
    public void toggleSelectionAt(int position) {
        if (selectionManager != null) {
            selectionManager.toggleSelectionAt(position);
        }
    }

    /** The selected pages (positions in the grid). */
    @NonNull
    public HashSet<Integer> getSelectedPages() {
        // A copy, so the caller may change it; empty without a document.
        return selectionManager == null ? new HashSet<Integer>() : new HashSet<>(selectionManager.selectedPositions);
    }

    /** Highlights the page (-1: none) and scrolls it into view. */
    public void setHighlightedPage(int page) {
        if (adapter != null) {
            adapter.highlightedPage = page;
            adapter.notifyDataSetChanged();
            // -1 highlights nothing and scrolls to the first page.
            scrollToPosition(Math.max(page, 0));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 720 px wide, no padding, density 2: a 240 px cell gives 3 columns. A view narrower than
        // one cell still gets 1.
        layoutManager.setSpanCount(Math.max(1, (w - getPaddingLeft() - getPaddingRight()) / cellWidth));
    }
}
