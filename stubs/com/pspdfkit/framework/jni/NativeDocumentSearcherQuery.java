package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Stand-in for the native text search query: the term, how to compare, whether to make snippets
 * (with the range: characters before the hit, snippet length) and to search annotations, the
 * maximum number of results, and the pages to search first.
 */
public final class NativeDocumentSearcherQuery {
    @NonNull final String searchString;
    @NonNull final EnumSet<NativeCompareOptionsFlags> compareOptions;
    final boolean generateTextPreviews;
    final boolean searchAnnotations;
    final int maxSearchResults;
    @Nullable final Collection<Integer> priorityPages;
    @NonNull final Range previewRange;

    public NativeDocumentSearcherQuery(@NonNull String searchString, @NonNull EnumSet<NativeCompareOptionsFlags> compareOptions,
                                       boolean generateTextPreviews, boolean searchAnnotations, int maxSearchResults,
                                       boolean option1, boolean option2, @Nullable Collection<Integer> priorityPages, @NonNull Range previewRange) {
        this.searchString = searchString;
        this.compareOptions = compareOptions;
        this.generateTextPreviews = generateTextPreviews;
        this.searchAnnotations = searchAnnotations;
        this.maxSearchResults = maxSearchResults;
        this.priorityPages = priorityPages;
        this.previewRange = previewRange;
    }
}
