package com.pspdfkit.listeners;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.PSPDFViews;

/**
 * Told when one of the viewer's views is hidden (for example the outline view after a tap on an
 * entry).
 */
public interface OnVisibilityChangedListener {
    /**
     * The hidden view is passed, so one listener can serve several views.
     */
    void onHide(@NonNull PSPDFViews.PSPDFView view);
}
