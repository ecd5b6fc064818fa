package com.pspdfkit.document.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.PSPDFTextBlock;
import com.pspdfkit.datastructures.Range;

/** One search hit: its page, the text block found, the snippet around it and the annotation it is in, if any. */
public final class PSPDFSearchResult {
    public final int pageIndex;
    @NonNull public final PSPDFTextBlock textBlock;
    @Nullable public final PSPDFSnippet snippet;
    @Nullable public final Annotation annotation;

    /**
     * snippet and annotation may be null; pageIndex and textBlock are always set.
     */
    public PSPDFSearchResult(int pageIndex, @NonNull PSPDFTextBlock textBlock, @Nullable PSPDFSnippet snippet, @Nullable Annotation annotation) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
        this.snippet = snippet;
        this.annotation = annotation;
    }

    /** The text around a hit, with the hit's range in it. */
    public static final class PSPDFSnippet {
        @NonNull public final String text;
        /**
         * The hit's position counted within text, not within the page.
         */
        @NonNull public final Range rangeInSnippet;

        public PSPDFSnippet(@NonNull String text, @NonNull Range rangeInSnippet) {
            this.text = text;
            this.rangeInSnippet = rangeInSnippet;
        }
    }
}
