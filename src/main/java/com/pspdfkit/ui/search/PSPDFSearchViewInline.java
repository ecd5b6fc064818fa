/*
 * Keeps its own list of hits in the order the base class delivers them, plus an index, current,
 * into that list. select wraps the index, makes that hit the highlighter's current one and posts
 * its page. updateCount redraws the "n of m" text and the button states. The highlighter is turned
 * off at construction and turned on or off with show and hide, so marks appear only while the bar
 * is open. onSearchCleared resets the list and the index before each new search.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The inline search view, a bar over the document: a back button that closes it, the search
 * field, the hit count ("2 of 5") and buttons to the previous and next hit, each showing the
 * hit's page; the first hit found is shown at once. The hits are marked on the pages while the
 * bar is open, the current one first with an animation.
 */
public class PSPDFSearchViewInline extends PSPDFSearchView {
    @NonNull private final TextView countView;
    @NonNull private final Button backButton;
    @NonNull private final Button prevButton;
    @NonNull private final Button nextButton;
    @NonNull private final List<PSPDFSearchResult> results = new ArrayList<>();
    /**
     * The index into results. It is 0 when there are no hits, and otherwise 0 to size - 1 once
     * select has run.
     */
    private int current;

    public PSPDFSearchViewInline(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.layout.pspdf__search_view_inline);
        setOrientation(HORIZONTAL);
        countView = (TextView) findViewById(R.id.pspdf__search_count);
        backButton = (Button) findViewById(R.id.pspdf__search_back);
        prevButton = (Button) findViewById(R.id.pspdf__search_prev);
        nextButton = (Button) findViewById(R.id.pspdf__search_next);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(current - 1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(current + 1);
            }
        });
        // Starts with empty count text and the previous and next buttons disabled before any
        // search runs.
        onSearchCleared();
        // The highlighter is shown by default, so it is switched off here until the bar is opened.
        highlighter.setShown(false);
    }

    @Override
    public void show() {
        // The base class first shows the bar and the keyboard, then the marks are switched on.
        super.show();
        highlighter.setShown(true);
    }

    @Override
    public void hide() {
        // The base class hides the bar and tells listeners before the marks are switched off.
        super.hide();
        highlighter.setShown(false);
    }

    public void setThemeConfiguration(@NonNull InlineSearchThemeConfiguration themeConfiguration) {
        searchField.setTextColor(themeConfiguration.getTextColor());
        searchField.setHintTextColor(themeConfiguration.getHintTextColor());
        countView.setTextColor(themeConfiguration.getNavigationTextColor());
        setIcon(backButton, R.drawable.pspdf__ic_arrow_back, themeConfiguration.getBackIconColorTint());
        setIcon(prevButton, themeConfiguration.getPrevIcon(), themeConfiguration.getPrevIconColorTint());
        setIcon(nextButton, themeConfiguration.getNextIcon(), themeConfiguration.getNextIconColorTint());
    }

    private void setIcon(@NonNull Button button, @DrawableRes int icon, int tint) {
        // The tinted icon is placed above the button's text.
        button.setCompoundDrawablesWithIntrinsicBounds(null, ViewUtils.getTintedDrawable(getContext(), icon, tint), null, null);
        // The button's text gets the same tint as its icon.
        button.setTextColor(tint);
    }

    /** Shows the hit at the index (wrapping around at both ends) and its page. */
    private void select(int index) {
        // With no hits, nothing happens, which also avoids taking the modulo of zero.
        if (results.isEmpty()) {
            return;
        }
        // Adding the size before the modulo keeps a step back from the first hit in range. With 5
        // hits, -1 becomes 4 (shown as "5 of 5"), and 5 becomes 0.
        current = (index + results.size()) % results.size();
        highlighter.setCurrentSearchResult(results.get(current));
        showPage(results.get(current).pageIndex);
        updateCount();
    }

    private void updateCount() {
        // The count is shown 1-based, so current 0 of 5 hits reads as hit 1 of 5. With no hits the
        // text is empty.
        countView.setText(results.isEmpty() ? "" : getContext().getString(R.string.pspdf__search_hit_count, current + 1, results.size()));
        prevButton.setEnabled(!results.isEmpty());
        nextButton.setEnabled(!results.isEmpty());
    }

    @Override
    protected void onSearchCleared() {
        results.clear();
        current = 0;
        updateCount();
    }

    @Override
    protected void onSearchResult(@NonNull PSPDFSearchResult result) {
        results.add(result);
        // Only the first hit is selected automatically, which shows its page and starts its
        // animation. Later hits only update the count, so the page in view does not move as
        // results stream in.
        if (results.size() == 1) {
            select(0);
        } else {
            updateCount();
        }
    }
}
