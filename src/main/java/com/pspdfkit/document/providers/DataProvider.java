package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A source of PDF bytes other than a file: read in chunks, with a size, a unique id and a title. */
public interface DataProvider {
    /** Reads count bytes from offset on; the returned array may be longer than count. */
    @NonNull
    byte[] read(long count, long offset);

    /**
     * Total number of bytes the document can read.
     */
    long getSize();

    @NonNull
    String getUid();

    /**
     * Null when there is no title to show.
     */
    @Nullable
    String getTitle();

    /** Frees the data once the document is done with it. */
    void release();
}
