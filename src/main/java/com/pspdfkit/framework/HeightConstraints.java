package com.pspdfkit.framework;

/**
 * Height limits in pixels for a resizable view.
 */
public interface HeightConstraints {

    /**
     * Returns maximum allowed height.
     */
    int getMaximumHeight();

    /**
     * Suggested height.
     */
    int getSuggestedHeight();

    /**
     * Minimum allowed height.
     */
    int getMinimumHeight();
}
