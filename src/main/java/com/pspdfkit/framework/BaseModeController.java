/*
 * Holds the context and mode host shared by the mode presenters; exitActiveMode only delegates to
 * the host, which decides what leaving the current mode means.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/** A base class for the mode controllers. */
public abstract class BaseModeController {

    @NonNull protected Context context;
    @NonNull protected AnnotationCreationModeHandler modeHost;

    public BaseModeController(@NonNull Context context, @NonNull AnnotationCreationModeHandler modeHost) {
        this.context = context;
        this.modeHost = modeHost;
    }

    public void exitActiveMode() {
        modeHost.exitCurrentlyActiveMode();
    }
}
