package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners without duplicates that can be iterated while listeners add or remove
 * themselves, and that tells an optional listener whenever it changes.
 */
public final class ListenerList<T> implements Iterable<T> {

    /**
     * Iterators work on a snapshot, so listeners can add or remove themselves during a loop.
     * Adding to this list directly skips both the duplicate check and the change notification.
     */
    @NonNull public final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    @Nullable private final Listener<T> changeListener;

    public ListenerList() {
        this(null);
    }

    public ListenerList(@Nullable Listener<T> changeListener) {
        this.changeListener = changeListener;
    }

    public void add(@NonNull T listener) {
        // A duplicate is not added and does not notify.
        if (listeners.addIfAbsent(listener) && changeListener != null) {
            changeListener.onChanged();
        }
    }

    public void remove(@NonNull T listener) {
        // Removing a listener that is absent does not notify.
        if (listeners.remove(listener) && changeListener != null) {
            changeListener.onChanged();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }

    public interface Listener<T> {
        void onChanged();
    }
}
