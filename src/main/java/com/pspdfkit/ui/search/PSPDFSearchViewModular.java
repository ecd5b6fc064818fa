/*
 * Hits from the base class are appended to the adapter's list and the ListView redraws from it
 * after each notifyDataSetChanged. The theme configuration is applied to the view's own parts when
 * it is set, and to each row in getView. Without a theme, rows keep their layout's colours and
 * snippets show plain text. HighlightSpan draws the term's part of a snippet itself: first a
 * filled box, then a border, then the text.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.document.search.PSPDFSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The modular search view: the search field over the list of hits, each with its page label and
 * its snippet, the term marked in the highlight colours. A tap on a hit shows its page and closes
 * the view; the hits stay marked on the pages (the tapped one first with an animation) until the
 * next search.
 */
public class PSPDFSearchViewModular extends PSPDFSearchView {
    @NonNull private final ListView listView;
    @NonNull private final ResultAdapter adapter = new ResultAdapter();
    /**
     * This is null until setThemeConfiguration is called. getView checks it before colouring rows
     * or marking snippets.
     */
    @Nullable private ModularSearchThemeConfiguration themeConfiguration;

    public PSPDFSearchViewModular(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.layout.pspdf__search_view_modular);
        setOrientation(VERTICAL);
        listView = (ListView) findViewById(R.id.pspdf__search_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page is shown and then the tapped hit becomes the highlighter's current one,
                // so its animation runs when that page is drawn. After that the view hides.
                showPage(adapter.getItem(position).pageIndex);
                highlighter.setCurrentSearchResult(adapter.getItem(position));
                hide();
            }
        });
    }

    public void setThemeConfiguration(@NonNull ModularSearchThemeConfiguration themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
        setBackgroundColor(themeConfiguration.getBackgroundColor());
        searchField.setTextColor(themeConfiguration.getInputFieldTextColor());
        searchField.setHintTextColor(themeConfiguration.getInputFieldHintColor());
        searchField.setBackgroundColor(themeConfiguration.getInputFieldBackgroundColor());
        listView.setDivider(new ColorDrawable(themeConfiguration.getSeparatorColor()));
        // The height is set after setDivider, which takes the divider height from the drawable.
        listView.setDividerHeight(1);
        // A value of 0 means no selector was given, so the ListView keeps its default selector.
        if (themeConfiguration.getListSelector() != 0) {
            listView.setSelector(themeConfiguration.getListSelector());
        }
        // Rows are rebound so the new colours and highlight span reach rows that are already
        // drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSearchCleared() {
        // The outer class changes the adapter's list directly, so it must notify the adapter each
        // time or the ListView would keep drawing stale rows.
        adapter.results.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSearchResult(@NonNull PSPDFSearchResult result) {
        adapter.results.add(result);
        adapter.notifyDataSetChanged();
    }

    private final class ResultAdapter extends BaseAdapter {
        /**
         * Shared with the outer class, which adds and clears hits directly. The order here is the
         * order the hits arrived.
         */
        @NonNull final List<PSPDFSearchResult> results = new ArrayList<>();

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public PSPDFSearchResult getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable from one search to the next.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again for each position.
            View item = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__search_list_item, parent, false);
            TextView title = (TextView) item.findViewById(R.id.pspdf__search_item_page);
            TextView snippetView = (TextView) item.findViewById(R.id.pspdf__search_item_snippet);
            PSPDFSearchResult result = results.get(position);
            // Hits are only kept while there is a document.
            title.setText(getContext().getString(R.string.pspdf__search_item_page, document.getPageLabel(result.pageIndex, true)));
            PSPDFSearchResult.PSPDFSnippet snippet = result.snippet;
            if (snippet == null) {
                // A hit without a snippet clears the text, so a recycled row does not show an
                // earlier snippet.
                snippetView.setText(null);
            } else if (themeConfiguration == null) {
                snippetView.setText(snippet.text);
            } else {
                SpannableString text = new SpannableString(snippet.text);
                // The span covers the range's start up to its end, exclusive. For example, in "the
                // quick fox" a range of 4..9 marks "quick".
                text.setSpan(new HighlightSpan(themeConfiguration), snippet.rangeInSnippet.getStartPosition(),
                        snippet.rangeInSnippet.getEndPosition(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                snippetView.setText(text);
            }
            // Colours are applied only when a theme exists. Otherwise, rows keep the colours from
            // their layout.
            if (themeConfiguration != null) {
                item.setBackgroundColor(themeConfiguration.getListItemBackgroundColor());
                title.setTextColor(themeConfiguration.getListItemTitleColor());
                snippetView.setTextColor(themeConfiguration.getListItemSubtitleColor());
            }
            return item;
        }
    }

    /** The term in a snippet: its text in the highlight text colour on the highlight background, framed in the border colour. */
    private static final class HighlightSpan extends ReplacementSpan {
        @ColorInt private final int backgroundColor;
        @ColorInt private final int textColor;
        @ColorInt private final int borderColor;

        HighlightSpan(@NonNull ModularSearchThemeConfiguration themeConfiguration) {
            backgroundColor = themeConfiguration.getHighlightBackgroundColor();
            textColor = themeConfiguration.getHighlightTextColor();
            borderColor = themeConfiguration.getHighlightBorderColor();
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            // When font metrics are requested, they are filled from the paint, so the line keeps
            // the same height it would have with plain text.
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // The span is exactly as wide as its text, rounded to whole pixels, so the rest of the
            // line does not shift.
            return Math.round(paint.measureText(text, start, end));
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // The paint is shared with the rest of the line, so its colour and style are saved
            // here and restored at the end.
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            float right = x + paint.measureText(text, start, end);
            paint.setColor(backgroundColor);
            // The background fills from the line's top to its bottom, across the width of the
            // term.
            canvas.drawRect(x, top, right, bottom, paint);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            // The same rectangle is drawn again as a stroke to form the border.
            canvas.drawRect(x, top, right, bottom, paint);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // The text is drawn on the line's baseline y, over the box.
            canvas.drawText(text, start, end, x, y, paint);
            paint.setColor(color);
            paint.setStyle(style);
        }
    }
}
