package com.pspdfkit.framework;

/**
 * Something that holds resources (bitmaps, subscriptions) to give back once it is no longer shown.
 */
public interface Releasable {

    /**
     * Gives back the bitmaps and subscriptions held.
     */
    void recycle();
}
