package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Completable;

/** The bookmarks of an open document, in the order they were added. */
public final class BookmarkProvider {
    private final List<Bookmark> bookmarks = Collections.synchronizedList(new ArrayList<Bookmark>());

    @NonNull
    public List<Bookmark> getBookmarks() {
        synchronized (bookmarks) {
            return new ArrayList<>(bookmarks);
        }
    }

    @NonNull
    public Completable addBookmarkAsync(@NonNull final Bookmark bookmark) {
        return Completable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bookmarks.add(bookmark);
            }
        });
    }

    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        return bookmarks.remove(bookmark);
    }
}
