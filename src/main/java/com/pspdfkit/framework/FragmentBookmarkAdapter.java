/*
 * Connects a PDF fragment to a bookmark list view. It reads bookmarks from the fragment's current
 * document and carries out the list's add, rename, reorder, remove and tap actions, sending a
 * named analytics event for each. Change notifications from the document's bookmark provider are
 * passed on to one registered listener. When the fragment loads another document, its document
 * listener callbacks move the provider subscription over to that document.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.outline.BookmarkViewAdapter;

import java.util.Collections;
import java.util.List;

import rx.functions.Action0;

public final class FragmentBookmarkAdapter implements BookmarkProvider.BookmarkListener, DocumentListener, BookmarkViewAdapter {

    @NonNull
    private final PSPDFFragment fragment;

    /**
     * Document whose bookmark provider this adapter is subscribed to. While it is null, reads
     * return an empty list and add or remove do nothing.
     */
    @Nullable
    private PSPDFDocument document;

    /**
     * The single downstream listener that receives forwarded change lists. A second registration
     * replaces the first.
     */
    @Nullable
    private BookmarkProvider.BookmarkListener bookmarkListener;

    public FragmentBookmarkAdapter(@NonNull PSPDFFragment fragment) {
        this.fragment = fragment;
        this.document = fragment.getDocument();
        // Registering with the fragment lets later loads move the subscription. The null check
        // below subscribes at once to a document already present at construction.
        this.fragment.registerDocumentListener(this);

        if (this.document != null) {
            this.document.getBookmarkProvider().addBookmarkListener(this);
        }
    }

    @Override
    public final List<Bookmark> getBookmarks() {
        if (document == null) {
            return Collections.emptyList();
        }
        return document.getBookmarkProvider().getBookmarks();
    }

    @Override
    public final void onBookmarkAdd() {
        // A negative page index means there is no current page, and then no bookmark is created.
        final int pageIndex = fragment.getPage();
        if (document != null && pageIndex >= 0) {
            final Bookmark bookmark = new Bookmark(pageIndex);
            // The analytics event is sent only from the completion action, so it follows a
            // finished asynchronous add.
            document.getBookmarkProvider().addBookmarkAsync(bookmark).subscribe(new Action0() {
                @Override
                public void call() {
                    GlobalState.getAnalytics().newEvent("add_bookmark")
                            .withBookmark(bookmark)
                            .send();
                }
            });
        }
    }

    @Override
    public final void onBookmarkPositionSet(@NonNull Bookmark bookmark, int position) {
        // Only the bookmark object's sort key changes here; the provider is not called.
        bookmark.setSortKey(position);

        GlobalState.getAnalytics().newEvent("sort_bookmark")
                .withBookmark(bookmark)
                .send();
    }

    @Override
    public final void onBookmarkNameSet(@NonNull Bookmark bookmark, @NonNull String name) {
        bookmark.setName(name);

        GlobalState.getAnalytics().newEvent("rename_bookmark")
                .withBookmark(bookmark)
                .send();
    }


    @Override
    public final void onBookmarkClicked(@NonNull Bookmark bookmark) {
        // A bookmark without a page index has nowhere to navigate to, so it is ignored and no
        // event is sent.
        if (bookmark.getPageIndex() == null) {
            return;
        }

        GlobalState.getAnalytics().newEvent("tap_bookmark_in_bookmark_list")
                .withBookmark(bookmark)
                .send();

        boolean animateTransition = true;
        this.fragment.setPage(bookmark.getPageIndex(), animateTransition);
    }

    @Override
    public final boolean onBookmarkRemove(@NonNull Bookmark bookmark) {
        // The short-circuit returns false for a null document without touching the provider. The
        // event is sent only when the provider reports an actual removal.
        boolean removed = document != null && document.getBookmarkProvider().removeBookmark(bookmark);

        if (removed) {
            GlobalState.getAnalytics().newEvent("remove_bookmark")
                    .withBookmark(bookmark)
                    .send();
        }

        return removed;
    }


    @Override
    public final boolean isBookmarkAddButtonEnabled() {
        // Checks the fragment's current document rather than the cached field.
        PSPDFDocument document = this.fragment.getDocument();
        int pageIndex = this.fragment.getPage();
        if (document == null || pageIndex < 0) {
            return false;
        }

        // Linear scan over the bookmarks. For example, on page 3 with a bookmark already on page 3
        // it returns false, so the button adds at most one bookmark per page.
        for (Bookmark bookmark : getBookmarks()) {
            // If we have a bookmark on the current page, the bookmark button is not enabled.
            if (bookmark.getPageIndex() != null && bookmark.getPageIndex() == pageIndex) {
                return false;
            }
        }

        return true;
    }


    @Override
    public final void registerBookmarkChangeListener(BookmarkProvider.BookmarkListener listener) {
        this.bookmarkListener = listener;
    }


    @Override
    public final void unregisterBookmarkChangeLister(BookmarkProvider.BookmarkListener listener) {
        // Clears the listener whatever argument is passed, even one that was never registered.
        this.bookmarkListener = null;
    }


    @Override
    public final void onBookmarksChanged(@NonNull List<Bookmark> bookmarks) {
        // Changes reported by the subscribed provider are forwarded only if a listener is
        // registered.
        if (bookmarkListener != null) {
            bookmarkListener.onBookmarksChanged(bookmarks);
        }
    }


    @Override
    public final void onDocumentLoaded(@NonNull PSPDFDocument originalDocument) {
        // Unsubscribing from the old provider first keeps changes from a replaced document from
        // being forwarded.
        if (this.document != null) {
            this.document.getBookmarkProvider().removeBookmarkListener(this);
        }
        originalDocument.getBookmarkProvider().addBookmarkListener(this);
        this.document = originalDocument;
    }


    /**
     * This and the remaining document callbacks do no work. The boolean ones just return fixed
     * values.
     */
    @Override
    public final boolean onDocumentClick() {
        return false;
    }


    @Override
    public final boolean onPageClick(@NonNull PSPDFDocument document, @IntRange(from = 0L) int pageIndex, @Nullable MotionEvent motionEvent, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        return false;
    }


    @Override
    public final void onDocumentSaved(@NonNull PSPDFDocument document) {
    }


    @Override
    public final boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }


    @Override
    public final void onDocumentSaveFailed(@NonNull Throwable exception) {
    }


    @Override
    public final void onDocumentLoadFailed(@NonNull Throwable exception) {
    }


    @Override
    public final void onPageChanged(@NonNull PSPDFDocument document, @IntRange(from = 0L) int pageIndex) {
    }


    @Override
    public final void onDocumentZoomed(@NonNull PSPDFDocument document, @IntRange(from = 0L) int pageIndex, float scaleFactor) {
    }
}
