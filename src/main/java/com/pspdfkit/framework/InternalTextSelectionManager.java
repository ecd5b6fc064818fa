package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/** Extends the {@link TextSelectionManager} with controller registration. */
public interface InternalTextSelectionManager extends TextSelectionManager {

    /**
     * Add a new {@link TextSelectionController} to the manager.
     */
    @UiThread
    void addSelectionController(@NonNull TextSelectionController controller);

    /**
     * Remove a {@link TextSelectionController} from the manager.
     */
    @UiThread
    void removeSelectionController(@NonNull TextSelectionController controller);

    /**
     * Called on the UI thread to decide whether newSelection should replace currentSelection;
     * either selection may be null.
     */
    @UiThread
    boolean shouldUpdateSelection(@Nullable TextSelection currentSelection,
                                  @Nullable TextSelection newSelection);
}
