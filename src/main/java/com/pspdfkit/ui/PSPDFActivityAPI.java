package com.pspdfkit.ui;

import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import java.util.List;

/**
 * This Interface allows you to access the document viewer of an activity.
 */
public interface PSPDFActivityAPI {

    /**
     * Returns the configuration of the activity.
     */
    @NonNull
    public PSPDFActivityConfiguration getConfiguration();

    /**
     * Sets a new document for the activity.
     *
     * @param documentSourceUri A document source URI that points to a <code>file://</code>, or <code>content://</code> source.
     * @param mimeType An optional mime type. Can be <code>null</code>.
     */
    public void setDocument(@NonNull Uri documentSourceUri, @Nullable String mimeType);

    /**
     * Sets a new document for the activity, loaded through the given {@link DataProvider}.
     *
     * @param dataProvider The data provider to load your document.
     * @param mimeType An optional mime type. Can be <code>null</code>.
     */
    public void setDocument(@NonNull DataProvider dataProvider, @Nullable String mimeType);

    /**
     * Sets multiple documents to the activity.
     *
     * @param documentSourceUris A list of document source URI that point to a <code>file://</code>, or <code>content://</code> source.
     * @param mimeTypes An optional list of mime types. Can be <code>null</code>.
     */
    public void setDocument(@NonNull List<Uri> documentSourceUris, @Nullable List<String> mimeTypes);

    /**
     * Returns the currently visible page.
     */
    public int getPage();

    /**
     * Set the page to display.
     */
    public void setPage(@IntRange(from = 0) int page);

    /**
     * Set the page to display.
     */
    public void setPage(@IntRange(from = 0) int page, boolean smoothScroll);

    /**
     * Set a listener that is notified about lifecycle events of the contextual toolbar.
     */
    void setOnContextualToolbarLifecycleListener(@Nullable final ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener listener);

    /**
     * Removes the listener added in {@link #setOnContextualToolbarLifecycleListener(ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener)}.
     */
    void removeOnContextualToolbarLifecycleListener();

    /**
     * Set a listener that is notified about movement events of the contextual toolbar.
     */
    void setOnContextualToolbarMovementListener(@Nullable final ToolbarCoordinatorLayout.OnContextualToolbarMovementListener listener);

    /**
     * Removes a listener added in {@link #setOnContextualToolbarMovementListener(ToolbarCoordinatorLayout.OnContextualToolbarMovementListener)}.
     */
    void removeOnContextualToolbarMovementListener();

    /**
     * Called whenever the actionbar/toolbar visibility is changed.
     */
    public void onToggleActionbarVisibility(final boolean visible);

    /**
     * Called whenever the activity title and subtitle are set.
     */
    public void onSetActivityTitle(@NonNull final PSPDFActivityConfiguration configuration, @Nullable PSPDFDocument document);

    /**
     * Returns an object to access the views the activity is displaying.
     */
    @NonNull
    public PSPDFViews getPSPDFViews();
}
