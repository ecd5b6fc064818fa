/*
 * Declares a listener that extends DocumentListener with callbacks for setting the activity title
 * and toggling action bar visibility.
 */
package com.pspdfkit.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;

public interface ActivityListener extends DocumentListener {

    /**
     * The document may be null, so implementations must build the title from the configuration
     * alone.
     */
    void onSetActivityTitle(@NonNull PSPDFActivityConfiguration configuration, @Nullable PSPDFDocument document);

    void onToggleActionbarVisibility(boolean visibleActionbar);

}
