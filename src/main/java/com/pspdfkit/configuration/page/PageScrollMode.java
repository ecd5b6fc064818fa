package com.pspdfkit.configuration.page;

/**
 * Whether the viewer snaps to one page at a time or scrolls through the pages as one strip.
 */
public enum PageScrollMode {
    /**
     * One page at a time; the viewer snaps to a page.
     */
    PER_PAGE,
    CONTINUOUS
}
