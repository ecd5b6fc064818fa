package com.pspdfkit.listeners;

/**
 * Told when one of the viewer's views is shown or hidden. No view reports this yet: the views that
 * will come with their issues add the calls.
 */
public interface OnVisibilityChangedListener {
}
