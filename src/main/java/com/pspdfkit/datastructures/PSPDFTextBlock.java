package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PSPDFDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of text on a page: its range in the page text, the text itself and the rectangles that
 * cover it (none for text inside an annotation).
 */
public final class PSPDFTextBlock {
    public final int pageIndex;
    @NonNull public final Range range;
    @NonNull public final String text;
    /**
     * Empty, and mutable, for blocks built from an annotation's contents.
     */
    @NonNull public final List<RectF> pageRects;
    @Nullable public final Annotation annotation;

    private PSPDFTextBlock(int pageIndex, @NonNull Range range, @NonNull String text, @NonNull List<RectF> pageRects, @Nullable Annotation annotation) {
        this.pageIndex = pageIndex;
        this.range = range;
        this.text = text;
        this.pageRects = pageRects;
        this.annotation = annotation;
    }

    /** The text of the range on the page. */
    @NonNull
    public static PSPDFTextBlock create(@NonNull PSPDFDocument document, int pageIndex, @NonNull Range range) {
        // Start and length select both the text and the page rectangles covering it.
        return new PSPDFTextBlock(pageIndex, range, document.getPageText(pageIndex, range.getStartPosition(), range.getLength()),
                document.getPageTextRects(pageIndex, range.getStartPosition(), range.getLength()), null);
    }

    /** The text of the range in the annotation's contents. */
    @NonNull
    public static PSPDFTextBlock create(@NonNull PSPDFDocument document, @Nullable Annotation annotation, @NonNull Range range) {
        // A missing annotation or null contents reads as an empty text.
        String contents = annotation != null && annotation.getContents() != null ? annotation.getContents() : "";
        // Both ends are clamped to the contents. Example: contents "Note" with Range(2, 5) gives
        // "te", and with Range(6, 2) gives "".
        String text = contents.substring(Math.min(range.getStartPosition(), contents.length()), Math.min(range.getEndPosition(), contents.length()));
        // Without an annotation the page index is -1.
        return new PSPDFTextBlock(annotation != null ? annotation.getPageIndex() : -1, range, text, new ArrayList<RectF>(), annotation);
    }
}
