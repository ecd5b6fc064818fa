package com.pspdfkit.configuration.page;

/**
 * How a page is scaled into the view: whole page on screen, or page width matching the view width.
 */
public enum PageFitMode {
    FIT_TO_SCREEN,
    /**
     * On a tall page the width may leave the page taller than the view.
     */
    FIT_TO_WIDTH
}
