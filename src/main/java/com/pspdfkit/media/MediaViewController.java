package com.pspdfkit.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A view that plays media: started on an address with its options, closed when done. */
public interface MediaViewController {
    /**
     * options may be null; url names what to play.
     */
    void start(@Nullable String options, @NonNull String url);

    void close();
}
