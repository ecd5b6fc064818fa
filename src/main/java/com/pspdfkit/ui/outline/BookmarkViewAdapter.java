package com.pspdfkit.ui.outline;

import android.support.annotation.NonNull;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkProvider;

import java.util.List;

/**
 * What the bookmark list works on: the bookmarks of the document shown, and the user's actions on
 * them (add one for the current page, rename, reorder, remove, tap).
 */
public interface BookmarkViewAdapter {
    /**
     * The bookmarks the list shows, in list order.
     */
    List<Bookmark> getBookmarks();

    void onBookmarkAdd();

    /**
     * The user moved the bookmark to this position in the list.
     */
    void onBookmarkPositionSet(@NonNull Bookmark bookmark, int position);

    void onBookmarkNameSet(@NonNull Bookmark bookmark, @NonNull String name);

    void onBookmarkClicked(@NonNull Bookmark bookmark);

    boolean onBookmarkRemove(@NonNull Bookmark bookmark);

    boolean isBookmarkAddButtonEnabled();

    void registerBookmarkChangeListener(BookmarkProvider.BookmarkListener listener);

    /**
     * Undoes registerBookmarkChangeListener for the same listener.
     */
    void unregisterBookmarkChangeLister(BookmarkProvider.BookmarkListener listener);
}
