/*
 * A text markup annotation over the given rects that reports STRIKEOUT; its rects and bounding box
 * come from TextMarkupAnnotation.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public class StrikeOutAnnotation extends TextMarkupAnnotation {

    public StrikeOutAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STRIKEOUT;
    }
}
