package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;

import java.text.BreakIterator;
import java.util.List;

/**
 * Text selected on a page, as the text selection listeners are told of it: the page, the text and
 * the rectangles that cover it (PDF coordinates, one for each run of the text on a line).
 */
public final class TextSelection {
    public final int pageIndex;
    @NonNull public final String text;
    @NonNull public final List<RectF> textRects;

    private TextSelection(int pageIndex, @NonNull PSPDFTextBlock block) {
        this.pageIndex = pageIndex;
        this.text = block.text;
        // Shares the block's list instead of copying it.
        this.textRects = block.pageRects;
    }

    /** The word of the page text at the point (PDF coordinates), or null where the page has no text. */
    @Nullable
    public static TextSelection wordAt(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex, float x, float y) {
        // Negative when no character lies at the point.
        int index = document.getCharIndexAt(pageIndex, x, y);
        if (index < 0) {
            return null;
        }
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(document.getPageText(pageIndex));
        // following() gives the boundary after the character and previous() the boundary before
        // it, so the pair brackets the word. Example: "hello world" at index 7 gives 11 and 6, so
        // "world". A space is a segment of its own, so a tap on one selects just the space.
        int end = words.following(index);
        int start = words.previous();
        return new TextSelection(pageIndex, PSPDFTextBlock.create(document, pageIndex, new Range(start, end - start)));
    }
}
