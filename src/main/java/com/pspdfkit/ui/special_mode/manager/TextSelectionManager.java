package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** Listeners of the text selection mode and of changes of the selected text. */
public interface TextSelectionManager {

    /**
     * Both calls get the same kind of controller; exitActiveMode on it ends the mode, and the exit
     * call follows.
     */
    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(@NonNull TextSelectionController controller);

        void onExitTextSelectionMode(@NonNull TextSelectionController controller);
    }

    /**
     * Returning false vetoes the change. Either selection may be null.
     */
    interface OnTextSelectionChangeListener {
        /** Whether the selection may change from the old to the new one. */
        boolean onTextSelectionChange(@Nullable TextSelection oldSelection, @Nullable TextSelection newSelection);
    }

    void registerTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    void unregisterTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    /**
     * Pair with unregisterTextSelectionChangeListener, or the listener keeps being asked.
     */
    void registerTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener);

    void unregisterTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener);
}
