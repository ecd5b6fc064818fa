/*
 * Stand-in for the native PDF engine's new page configuration (com.pspdfkit.framework.jni), which
 * can't be had here: what a page to add to a document looks like (size in PDF points, pattern,
 * background colour, rotation), as the engine's document editor would take it.
 */
package com.pspdfkit.framework.jni;

import com.pspdfkit.document.processor.PagePattern;
import com.pspdfkit.utils.Size;

public final class NativeNewPageConfiguration {
    private final Size pageSize;
    private final PagePattern pagePattern;
    private final int backgroundColor;
    private final int rotation;

    public NativeNewPageConfiguration(Size pageSize, PagePattern pagePattern, int backgroundColor, int rotation) {
        this.pageSize = pageSize;
        this.pagePattern = pagePattern;
        this.backgroundColor = backgroundColor;
        this.rotation = rotation;
    }

    public Size getPageSize() {
        return pageSize;
    }

    public PagePattern getPagePattern() {
        return pagePattern;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getRotation() {
        return rotation;
    }
}
