package com.pspdfkit.document.search;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.datastructures.PSPDFTextBlock;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeCompareOptionsFlags;
import com.pspdfkit.framework.jni.NativeDocumentSearcher;
import com.pspdfkit.framework.jni.NativeDocumentSearcherQuery;
import com.pspdfkit.framework.jni.NativeDocumentSearcherQueryResultHandler;
import com.pspdfkit.framework.jni.NativeDocumentSearcherResult;
import com.pspdfkit.framework.jni.NativeLicense;
import com.pspdfkit.utils.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * The text search class allows you to search the pages of a document for a string.
 * The text search passes results for each page as soon as they are found.
 */
public final class PSPDFTextSearch {
    @NonNull final PSPDFDocument document;
    @Nullable final WeakReference<Context> activityRef;
    @NonNull private final PSPDFSearchOptions searchOptions;

    /** Initializes a new text searcher.
     * @param document the document this text search operates on
     * @param context the context used for the default search options; if it is an activity it is kept weakly
     */
    public PSPDFTextSearch(@NonNull Context context, @NonNull PSPDFDocument document) {
        this.document = document;

        // Initialize with default options.
        searchOptions = new PSPDFSearchOptions.Builder(context).build();

        if (context instanceof Activity) {
            activityRef = new WeakReference<Context>(context);
        } else {
            activityRef = null;
        }
    }

    /** Performs a search and returns the results.
     * @param searchTerm the string to find
     * @return a list containing all search results
     * @see #performSearchAsync(String searchTerm)
     * @see #performSearchAsync(String searchTerm, PSPDFSearchOptions options)
     */
    @NonNull
    public final List<PSPDFSearchResult> performSearch(@NonNull final String searchTerm) {
        return performSearch(searchTerm, searchOptions);
    }

    /** Performs a search and returns the results.
     * @param searchTerm the string to find
     * @param options the search options
     * @return a list containing all search results
     * @see #performSearchAsync(String searchTerm)
     * @see #performSearchAsync(String searchTerm, PSPDFSearchOptions options)
     */
    @NonNull
    public final List<PSPDFSearchResult> performSearch(@NonNull final String searchTerm, @NonNull final PSPDFSearchOptions options) {
        // For the no-callback variant, we just wait for the observable and return the results as a list.
        return performSearchAsync(searchTerm, options).toList().toBlocking().single();
    }

    /** Performs an asynchronous search. This will return a lazily triggered {@link rx.Observable} that posts search results.
     * This method will search all pages for the given string. This can take a while in big documents.
     * @param searchTerm the string to find
     * @return an {@link rx.Observable} with the posted search results
     * @see #performSearch(String searchTerm)
     * @see #performSearch(String searchTerm, PSPDFSearchOptions options)
     */
    @NonNull
    public final Observable<PSPDFSearchResult> performSearchAsync(@NonNull final String searchTerm) {
        return performSearchAsync(searchTerm, searchOptions);
    }

    /** Performs an asynchronous search. This will return a lazily triggered {@link rx.Observable} that posts search results.
     * This method will search all pages for the given string. This can take a while in big documents.
     * @param searchTerm the string to find
     * @param options the search options
     * @return an {@link rx.Observable} with the posted search results
     * @see #performSearch(String searchTerm)
     * @see #performSearch(String searchTerm, PSPDFSearchOptions options)
     */
    @NonNull
    public final Observable<PSPDFSearchResult> performSearchAsync(@NonNull final String searchTerm, @NonNull final PSPDFSearchOptions options) {
        // Simply return an observable that starts a search as soon as someone subscribes.
        return Observable.defer(new Func0<Observable<PSPDFSearchResult>>() {
            @Override
            public Observable<PSPDFSearchResult> call() {
                // Whitespace-only terms are treated as empty and complete immediately without
                // starting a native search.
                if (searchTerm.trim().length() == 0) {
                    // We don't want to search for an empty string.
                    return Observable.empty();
                }

                // Hidden command that shows the license information.
                if (searchTerm.equals("pspdf:info")) {
                    // The context is held weakly and only when it was an activity, so the dialog
                    // is shown only while that activity is still alive.
                    Context context = activityRef != null ? activityRef.get() : null;
                    if (context != null) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("PSPDFKit for Android 2.6.1")
                                .setMessage(NativeLicense.rawJsonString())
                                .setPositiveButton("Dismiss", null)
                                .create();
                        dialog.show();
                    }

                    return Observable.empty();
                }

                // Nothing native is created until subscription; because the outer observable is
                // deferred, each subscriber gets its own searcher and query.
                Observable<PSPDFSearchResult> observable = Observable.create(new Observable.OnSubscribe<PSPDFSearchResult>() {
                    @Override public void call(final Subscriber<? super PSPDFSearchResult> subscriber) {
                        // Every compare flag is enabled, so the options do not control how
                        // matching is done.
                        EnumSet<NativeCompareOptionsFlags> compareFlags = EnumSet.allOf(NativeCompareOptionsFlags.class);
                        // A snippet length of zero or less turns snippet generation off, and the
                        // snippet stays null in each result.
                        final boolean generateSnippets = options.snippetLength > 0;
                        // The snippet range starts at 20 with the configured length, so a snippet
                        // length of 40 yields Range(20, 40).
                        final NativeDocumentSearcherQuery query = new NativeDocumentSearcherQuery(searchTerm, compareFlags, generateSnippets, options.searchAnnotations,
                                options.maxSearchResults, true, false, options.priorityPages, new Range(20, options.snippetLength));

                        final NativeDocumentSearcher searcher = NativeDocumentSearcher.create();
                        searcher.searchDocument(document.getInternal().nativeDocument, query, new NativeDocumentSearcherQueryResultHandler() {
                            @Override public void pageResultHandler(@NonNull NativeDocumentSearcherQuery query, @NonNull String searchIdentifier, long pageIndex, @NonNull ArrayList<NativeDocumentSearcherResult> results) {
                                // Pages without hits emit nothing, which also means unsubscription
                                // is only noticed on a page that has hits.
                                if (results.isEmpty()) { return; }

                                // Check if the subscriber was unsubscribed before processing the results (which can be expensive).
                                if (subscriber.isUnsubscribed()) {
                                    // If we're not wanted anymore, cancel.
                                    searcher.cancelSearches();
                                    return;
                                }

                                // One provider is built per page callback and shared by all
                                // results of that page.
                                AnnotationProvider provider = new AnnotationProvider(document.getInternal());

                                for (NativeDocumentSearcherResult result : results) {
                                    // The page index comes from each result rather than the
                                    // callback's pageIndex argument.
                                    int page = (int) result.getPageIndex();
                                    PSPDFSearchResult.PSPDFSnippet snippet = null;

                                    if (generateSnippets) {
                                        snippet = new PSPDFSearchResult.PSPDFSnippet(result.getPreviewText(), result.getRangeInPreviewText());
                                    }

                                    Annotation annotation = null;
                                    PSPDFTextBlock textBlock;
                                    Range range = result.getRangeInText();
                                    if (result.getIsAnnotation()) {
                                        // Extract the match from the annotation directly.
                                        NativeAnnotation nativeAnnotation = result.getAnnotation();
                                        Optional<Annotation> optionalAnnotation = provider.getAnnotation(nativeAnnotation.getAbsolutePageIndex(), (int) nativeAnnotation.getAnnotationID());

                                        // A missing annotation leaves it null; the text block is
                                        // still created from the null annotation and range.
                                        if (optionalAnnotation.isPresent()) {
                                            annotation = optionalAnnotation.get();
                                        }

                                        textBlock = PSPDFTextBlock.create(document, annotation, range);
                                    } else {
                                        // This is not an annotation, so we don't need to extract anything.
                                        textBlock = PSPDFTextBlock.create(document, page, range);
                                    }

                                    subscriber.onNext(new PSPDFSearchResult(page, textBlock, snippet, annotation));
                                }
                            }

                            @Override public void searchCompleteHandler(@NonNull NativeDocumentSearcherQuery query, @NonNull String searchIdentifier) {
                                // Complete observable when we're done.
                                subscriber.onCompleted();
                            }
                        });
                    }
                });

                GlobalState.getServiceFactory();
                // Perform search on the computation scheduler.
                Scheduler scheduler = Schedulers.computation();
                int take = options.maxSearchResults;
                // subscribeOn moves the native search onto the computation scheduler, so result
                // callbacks arrive on that thread, not the caller's.
                observable = observable.subscribeOn(scheduler);
                // Integer.MAX_VALUE means no limit; any other value caps the emitted results, and
                // take unsubscribes upstream once the cap is reached, which the page handler then
                // sees as cancellation.
                if (take != Integer.MAX_VALUE) {
                    observable = observable.take(take);
                }

                return observable;
            }
        });
    }
}
