package com.pspdfkit.ui.drawable;

import android.support.annotation.NonNull;

/**
 * Allows registering and unregistering PSPDFDrawableProvider instances that supply drawables
 * to be drawn over the document.
 */
public interface PSPDFDrawableManager {

    /**
     * Registers a PSPDFDrawableProvider.
     *
     * @param drawableProvider that will provide the drawables to be drawn.
     */
    void registerDrawableProvider(@NonNull final PSPDFDrawableProvider drawableProvider);

    /**
     * Unregisters a previously registered PSPDFDrawableProvider.
     *
     * @param drawableProvider to be removed.
     */
    void unregisterDrawableProvider(@NonNull final PSPDFDrawableProvider drawableProvider);

}
