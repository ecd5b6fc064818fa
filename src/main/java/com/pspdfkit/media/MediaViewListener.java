package com.pspdfkit.media;

/** Hears whether a media view's content is ready to play or failed. */
public interface MediaViewListener {
    /**
     * One of these two reports how loading the content went.
     */
    void onContentReady();

    void onContentError();
}
