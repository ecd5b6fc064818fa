/*
 * Highlight markup creation on top of TextSelectionHandler: it reports the highlight mode and tool
 * type, and createAnnotation supplies a new HighlightAnnotation for the current page that starts
 * with an empty rectangle list.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import java.util.ArrayList;

public final class HighlightCreationMode extends TextSelectionHandler {
    public HighlightCreationMode(@NonNull AnnotationCreationPresenter modeContext) {
        super(modeContext);
    }

    @Override
    @NonNull
    public final AnnotationCreationMode getCreationMode() {
        return AnnotationCreationMode.HIGHLIGHT;
    }

    @Override
    @NonNull
    public final AnnotationToolType getType() {
        return AnnotationToolType.HIGHLIGHT_ANNOTATIONS;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // The annotation starts with no rectangles; pageIndex comes from the superclass.
        return new HighlightAnnotation(pageIndex, new ArrayList());
    }
}
