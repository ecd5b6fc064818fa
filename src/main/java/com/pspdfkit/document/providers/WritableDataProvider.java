package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;

/** A data provider that a document can also be saved to: rewritten whole, or appended to. */
public interface WritableDataProvider extends DataProvider {
    enum WriteMode { REWRITE_FILE, APPEND_TO_FILE }

    boolean supportsAppending();

    /**
     * Writes follow one order: startWrite, then write any number of times, then finishWrite.
     */
    boolean startWrite(@NonNull WriteMode mode);

    boolean write(@NonNull byte[] data);

    boolean finishWrite();
}
