package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail grid over the document: every page as a thumbnail, the current one highlighted. A
 * tap on a page shows it and hides the grid.
 */
public class PSPDFThumbnailGrid extends FrameLayout implements PSPDFViews.PSPDFView, ThumbnailGridRecyclerView.PageSelectionListener {
    @NonNull private final ThumbnailGridRecyclerView recyclerView;
    @NonNull private final List<OnVisibilityChangedListener> visibilityListeners = new ArrayList<>();
    @Nullable private ThumbnailGridThemeConfiguration themeConfiguration;
    @Nullable private EventBus eventBus;
    private int page;

    public PSPDFThumbnailGrid(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        recyclerView = new ThumbnailGridRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThemeConfiguration(@NonNull ThumbnailGridThemeConfiguration themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        recyclerView.setDocument(document, configuration, themeConfiguration != null ? themeConfiguration
                : new ThumbnailGridThemeConfiguration.Builder(getContext()).build(), this);
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void clearDocument() {
        eventBus = null;
        recyclerView.clearDocument();
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        this.page = page;
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void onPageClick(int page) {
        if (eventBus != null) {
            eventBus.post(new Commands.ShowPage(page));
        }
        hide();
    }

    @Override
    public void onPageLongClick(int page) {
    }

    @Override
    public void onPageSelectionStateChanged() {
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
        recyclerView.setHighlightedPage(page);
    }

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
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
