/*
 * Adds run only when the Completable returned by addBookmarkAsync is subscribed, while removals
 * run at once. Each change that succeeds triggers a notification, and every listener receives a
 * fresh copy of the list taken under the list's lock. The copy-on-write listener list lets
 * listeners be added or removed during a notification.
 */
package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import rx.Completable;

/** The bookmarks of an open document, in the order they were added; listeners hear of each change. */
public final class BookmarkProvider {
    /** Told of the bookmarks after each addition or removal. */
    public interface BookmarkListener {
        void onBookmarksChanged(@NonNull List<Bookmark> bookmarks);
    }

    private final List<Bookmark> bookmarks = Collections.synchronizedList(new ArrayList<Bookmark>());
    private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public List<Bookmark> getBookmarks() {
        // Iterating a synchronized list needs its lock held, so the copy is made inside it and
        // callers can then read without the lock.
        synchronized (bookmarks) {
            return new ArrayList<>(bookmarks);
        }
    }

    @NonNull
    public Completable addBookmarkAsync(@NonNull final Bookmark bookmark) {
        // Nothing is added until subscription, and each subscription adds the bookmark again.
        // Listeners run on the thread that subscribes.
        return Completable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean added = bookmarks.add(bookmark);
                notifyListeners();
                return added;
            }
        });
    }

    public boolean removeBookmark(@NonNull Bookmark bookmark) {
        // Bookmark does not override equals, so this removes by identity; when the bookmark was
        // absent, no listener is notified.
        boolean removed = bookmarks.remove(bookmark);
        if (removed) {
            notifyListeners();
        }
        return removed;
    }

    public void addBookmarkListener(@NonNull BookmarkListener listener) {
        listeners.add(listener);
    }

    public void removeBookmarkListener(@NonNull BookmarkListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        List<Bookmark> current = getBookmarks();
        for (BookmarkListener listener : listeners) {
            listener.onBookmarksChanged(current);
        }
    }
}
