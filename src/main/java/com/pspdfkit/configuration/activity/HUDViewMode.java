package com.pspdfkit.configuration.activity;

/**
 * When the HUD (action bar and page number overlay) is shown.
 */
public enum HUDViewMode {
    /** Shown when the document opens; a tap on a page shows or hides it. */
    HUD_VIEW_MODE_AUTOMATIC
}
