/*
 * Extends DocumentEditingManager with notifyEnterDocumentEditingMode, the call that tells
 * registered mode listeners editing mode began.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;
import com.pspdfkit.ui.special_mode.manager.DocumentEditingManager;

public interface InternalDocumentEditingManager extends DocumentEditingManager {
    void notifyEnterDocumentEditingMode(@NonNull DocumentEditingController controller);
}
