package com.pspdfkit.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchOptions;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.search.PSPDFTextSearch;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.PSPDFViews;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The base of the two search views: a search field whose text, once it holds the search
 * configuration's start-search characters, is searched for in the document shown, off the main
 * thread; the subclass gets the hits as they are found, and the hits are marked on their pages.
 * The view keeps the field's text over a recreation (both kinds' fields have the same id, so the
 * field's own saved text would be overwritten by the other view's).
 */
public abstract class PSPDFSearchView extends LinearLayout implements PSPDFViews.PSPDFView {
    /** Without a search configuration: searches from two characters on, with snippets of 80 characters, from the current page, without a limit. */
    private static final int DEFAULT_START_SEARCH_CHARS = 2;
    private static final int DEFAULT_SNIPPET_LENGTH = 80;
    private static final String TAG = "PSPDFKit.Search";
    private static final String STATE_SUPER = "PSPDFKit.Search.Super";
    private static final String STATE_TERM = "PSPDFKit.Search.Term";

    /**
     * Protected so the subclasses can theme the field.
     */
    @NonNull protected final EditText searchField;
    /** Marks the hits on the pages. */
    @NonNull final SearchResultHighlighter highlighter = new SearchResultHighlighter();
    @NonNull private final List<OnVisibilityChangedListener> visibilityListeners = new ArrayList<>();
    @Nullable private SearchConfiguration searchConfiguration;
    /** The document searched. */
    @Nullable protected PSPDFDocument document;
    @Nullable private EventBus eventBus;
    @Nullable private Subscription search;
    private int page;

    protected PSPDFSearchView(@NonNull Context context, @Nullable AttributeSet attrs, @LayoutRes int layout) {
        super(context, attrs);
        setClickable(true);
        LayoutInflater.from(context).inflate(layout, this, true);
        searchField = (EditText) findViewById(R.id.pspdf__search_field);
        // Both search views' fields share one id, so the field's own saved text could overwrite
        // the other's. The term is saved in this view's bundle instead.
        searchField.setSaveEnabled(false);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
    }

    /** The search settings; null: the defaults. */
    public void setSearchConfiguration(@Nullable SearchConfiguration searchConfiguration) {
        this.searchConfiguration = searchConfiguration;
    }

    /** The drawable provider marking the hits, for the drawable manager of the fragment showing the document. */
    @NonNull
    public PSPDFDrawableProvider getSearchResultHighlighter() {
        return highlighter;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putString(STATE_TERM, searchField.getText().toString());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the bundle written by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        // Setting the text fires afterTextChanged, so the restored term is searched again once
        // there is a document.
        searchField.setText(bundle.getString(STATE_TERM));
    }

    /** Drops the hits shown, before a new search. */
    protected abstract void onSearchCleared();

    /** A hit found, on the main thread, in the order found. */
    protected abstract void onSearchResult(@NonNull PSPDFSearchResult result);

    /** Runs the search for the field's text, dropping the one running. */
    private void search() {
        // The old search is stopped before clearing, so no hit for the old term can arrive after
        // the lists are emptied.
        if (search != null) {
            search.unsubscribe();
            search = null;
        }
        // Clearing happens even when no new search follows (a term too short, no document), so
        // stale hits never stay marked or listed.
        highlighter.clearSearchResults();
        onSearchCleared();
        String term = searchField.getText().toString();
        // With the default of 2, "a" starts no search and "ab" does.
        int startSearchChars = searchConfiguration != null ? searchConfiguration.getStartSearchChars() : DEFAULT_START_SEARCH_CHARS;
        if (document == null || term.length() < startSearchChars) {
            return;
        }
        PSPDFSearchOptions.Builder options = new PSPDFSearchOptions.Builder(getContext())
                .snippetLength(searchConfiguration != null ? searchConfiguration.getSnippetLength() : DEFAULT_SNIPPET_LENGTH);
        if (searchConfiguration == null || searchConfiguration.isStartSearchOnCurrentPage()) {
            // The pages from the current one on come first, the others after them.
            List<Integer> pages = new ArrayList<>();
            // For example, on page 3 of a 10-page document the pages 3..9 are searched first and
            // 0..2 after. If page is past the end of a shorter document, the list is empty.
            for (int i = page; i < document.getPageCount(); i++) {
                pages.add(i);
            }
            options.priorityPages(pages);
        }
        // Without a configured maximum, the number of hits is not limited.
        if (searchConfiguration != null && searchConfiguration.getMaxSearchResults() != null) {
            options.maxSearchResults(searchConfiguration.getMaxSearchResults());
        }
        // The search hands on its hits as it finds them, however many the main thread has yet to take.
        search = new PSPDFTextSearch(getContext(), document).performSearchAsync(term, options.build())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PSPDFSearchResult>() {
                    @Override
                    public void call(PSPDFSearchResult result) {
                        // The highlighter gets the hit first, because a subclass may make it the
                        // current hit, which must be one the highlighter holds.
                        highlighter.addSearchResult(result);
                        onSearchResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failure is only logged; the hits already received stay shown.
                        PDFLog.logError(TAG, error, "The search failed.");
                    }
                });
    }

    /** Shows the page. */
    protected void showPage(int pageIndex) {
        if (eventBus != null) {
            eventBus.post(new Commands.ShowPage(pageIndex));
        }
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        highlighter.setThemeConfiguration(configuration.getDocumentThemeConfiguration() != null
                ? configuration.getDocumentThemeConfiguration() : new DocumentThemeConfiguration.Builder(getContext()).build());
        // Passing the same document again keeps the running search. The event bus and theme are
        // still updated.
        if (this.document != document) {
            this.document = document;
            search();
        }
    }

    @Override
    public void clearDocument() {
        eventBus = null;
        document = null;
        // With no document, search() only clears the hits.
        search();
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        // Only the next search uses the page; a running search keeps its page order.
        this.page = page;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }

    /** Shows the view, with the keyboard on the search field. */
    @Override
    public void show() {
        setVisibility(VISIBLE);
        // The field takes focus before the keyboard is asked for, so the keyboard attaches to it.
        searchField.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchField, 0);
    }

    @Override
    public void hide() {
        // The keyboard is hidden and listeners are told only when the view was visible.
        if (getVisibility() == VISIBLE) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            setVisibility(GONE);
            // The copy lets a listener remove itself during onHide.
            for (OnVisibilityChangedListener listener : new ArrayList<>(visibilityListeners)) {
                listener.onHide(this);
            }
        }
    }

    @Override
    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_SEARCH;
    }
}
