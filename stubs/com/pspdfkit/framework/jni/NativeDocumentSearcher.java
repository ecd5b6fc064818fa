package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the native text search: searches each page's text (and, if asked, its
 * annotations' text) for the term, priority pages first, and reports each page's hits, then the
 * end. It runs on the calling thread and stops early when cancelled or at the maximum result count.
 */
public final class NativeDocumentSearcher {
    private volatile boolean canceled;

    @NonNull
    public static NativeDocumentSearcher create() {
        return new NativeDocumentSearcher();
    }

    public void cancelSearches() {
        canceled = true;
    }

    public void searchDocument(@NonNull NativeDocument document, @NonNull NativeDocumentSearcherQuery query,
                               @NonNull NativeDocumentSearcherQueryResultHandler handler) {
        String identifier = UUID.randomUUID().toString();
        LinkedHashSet<Integer> pages = new LinkedHashSet<>();
        int pageCount = document.getPageCount();
        if (query.priorityPages != null) {
            for (Integer page : query.priorityPages) {
                if (page != null && page >= 0 && page < pageCount) pages.add(page);
            }
        }
        for (int i = 0; i < pageCount; i++) pages.add(i);

        String term = normalize(query.searchString, query);
        int found = 0;
        for (int pageIndex : pages) {
            if (canceled || found >= query.maxSearchResults) break;
            ArrayList<NativeDocumentSearcherResult> results = new ArrayList<>();
            found += find(document.getPage(pageIndex).getTextParser().text(), term, pageIndex, null, query, results, query.maxSearchResults - found);
            if (query.searchAnnotations) {
                List<PDAnnotation> annotations;
                synchronized (document) {
                    try {
                        annotations = document.pdPage(pageIndex).getAnnotations();
                    } catch (IOException e) {
                        annotations = new ArrayList<>();
                    }
                }
                for (int i = 0; i < annotations.size() && found < query.maxSearchResults; i++) {
                    String contents = annotations.get(i).getContents();
                    if (contents != null) {
                        found += find(contents, term, pageIndex, new NativeAnnotation(document, pageIndex, annotations.get(i)), query, results, query.maxSearchResults - found);
                    }
                }
            }
            handler.pageResultHandler(query, identifier, pageIndex, results);
        }
        handler.searchCompleteHandler(query, identifier);
    }

    private static int find(String text, String term, int pageIndex, @Nullable NativeAnnotation annotation,
                            NativeDocumentSearcherQuery query, List<NativeDocumentSearcherResult> results, int limit) {
        String haystack = normalize(text, query);
        int count = 0;
        for (int at = haystack.indexOf(term); at >= 0 && count < limit; at = haystack.indexOf(term, at + term.length())) {
            String preview = null;
            Range rangeInPreview = null;
            if (query.generateTextPreviews) {
                int start = Math.max(0, at - query.previewRange.getStartPosition());
                int end = Math.min(text.length(), Math.max(start + query.previewRange.getLength(), at + term.length()));
                preview = text.substring(start, end).replace('\n', ' ');
                rangeInPreview = new Range(at - start, term.length());
            }
            results.add(new NativeDocumentSearcherResult(pageIndex, new Range(at, term.length()), preview, rangeInPreview, annotation));
            count++;
        }
        return count;
    }

    /** Folds case and strips accents as the query asks, one character for one, so positions stay. */
    private static String normalize(String s, NativeDocumentSearcherQuery query) {
        StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (query.compareOptions.contains(NativeCompareOptionsFlags.DIACRITIC_INSENSITIVE)) {
                c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
            }
            if (query.compareOptions.contains(NativeCompareOptionsFlags.CASE_INSENSITIVE)) {
                c = Character.toLowerCase(c);
            }
            result.append(c);
        }
        return result.toString();
    }
}
