/*
 * Holds the settings a text search runs with, filled in through the nested Builder. Each setter
 * stores one value and returns the builder for chaining, and build copies the four values into a
 * new options object whose fields are final. Defaults are no result limit, no priority pages,
 * 80-character snippets and annotations searched.
 */
package com.pspdfkit.document.search;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Options of a text search: result limit, pages searched first, snippet length, and whether annotations are searched. */
public final class PSPDFSearchOptions {
    /** Integer.MAX_VALUE means no limit. */
    final int maxSearchResults;
    /**
     * This is the very list given to Builder.priorityPages, so changing that list afterwards also
     * changes what these options hold.
     */
    @NonNull final Collection<Integer> priorityPages;
    /** Zero or less: no snippets. */
    final int snippetLength;
    final boolean searchAnnotations;

    private PSPDFSearchOptions(Builder builder) {
        maxSearchResults = builder.maxSearchResults;
        priorityPages = builder.priorityPages;
        snippetLength = builder.snippetLength;
        searchAnnotations = builder.searchAnnotations;
    }

    public static final class Builder {
        private int maxSearchResults = Integer.MAX_VALUE;
        private List<Integer> priorityPages = new ArrayList<>();
        private int snippetLength = 80;
        private boolean searchAnnotations = true;

        public Builder(@NonNull Context context) {
        }

        public Builder maxSearchResults(int maxSearchResults) {
            this.maxSearchResults = maxSearchResults;
            return this;
        }

        public Builder priorityPages(@NonNull List<Integer> priorityPages) {
            this.priorityPages = priorityPages;
            return this;
        }

        public Builder snippetLength(int snippetLength) {
            this.snippetLength = snippetLength;
            return this;
        }

        public Builder searchAnnotations(boolean searchAnnotations) {
            this.searchAnnotations = searchAnnotations;
            return this;
        }

        @NonNull
        public PSPDFSearchOptions build() {
            // build can be called again after more setter calls, and each call gives a new object
            // with the values set at that moment.
            return new PSPDFSearchOptions(this);
        }
    }
}
