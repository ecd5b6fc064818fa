package com.pspdfkit.ui;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

/**
 * The views a viewer activity shows around the document, and the view it has open.
 */
public final class PSPDFViews {

    /** The kinds of views around the document. */
    public enum Type {
        /**
         * The value of activeView until the activity opens a view.
         */
        VIEW_NONE,
        VIEW_THUMBNAIL_BAR,
        VIEW_THUMBNAIL_GRID,
        VIEW_SEARCH,
        VIEW_OUTLINE
    }

    /** A view shown around the document, bound to the document shown. */
    public interface PSPDFView {
        /**
         * Called again for each document shown; clearDocument unbinds the view.
         */
        void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus);

        void clearDocument();

        void onPageChanged(@NonNull PSPDFDocument document, int page);

        void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);

        void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);

        void show();

        void hide();

        boolean isDisplayed();

        PSPDFViews.Type getPSPDFViewType();
    }

    @NonNull private Type activeView = Type.VIEW_NONE;

    /** The view the activity has open over the document (VIEW_NONE: none). */
    @NonNull
    public Type getActiveViewType() {
        return activeView;
    }

    /**
     * Package-private: only classes in com.pspdfkit.ui change the active view, and others can only
     * read it.
     */
    void setActiveViewType(@NonNull Type type) {
        activeView = type;
    }
}
