/*
 * Fills a ListView with an OutlineAdapter built from the document's outline, carrying the theme's
 * default text colour and the page-label choice. setDocument, setThemeConfiguration and
 * setShowPageLabels each store their value and then call refresh, which builds a fresh adapter, so
 * the settings may arrive in any order. With no document, refresh empties the list instead. A tap
 * reports the tapped OutlineElement to the listener, then asks the inherited callback, if set, to
 * hide.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PSPDFDocument;

/**
 * The outline tab: the document's outline as an indented list. A tap on an entry is handed to the
 * listener and hides the outline view.
 */
public final class OutlineListView extends OutlineTabView<OutlineElement> {
    @NonNull private final ListView listView;
    @Nullable private PSPDFDocument document;
    private int defaultColor;
    private boolean showPageLabels;

    public OutlineListView(@NonNull Context context, @NonNull final ItemTapListener<OutlineElement> listener) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because refresh only ever sets an OutlineAdapter, and a cleared
                // list has no items to tap.
                listener.onItemTapped(OutlineListView.this, ((OutlineAdapter) parent.getAdapter()).getOutlineElement(position));
                if (callback != null) {
                    callback.hide();
                }
            }
        });
    }

    @Override
    public void setDocument(@Nullable PSPDFDocument document) {
        this.document = document;
        refresh();
    }

    @Override
    public void refresh() {
        if (document == null) {
            clear();
            return;
        }
        // A new adapter is built each time, so a changed colour or label setting reaches every row
        // without touching the old adapter.
        OutlineAdapter adapter = new OutlineAdapter(getContext(), document.getOutline());
        adapter.defaultColor = defaultColor;
        adapter.showPageLabels = showPageLabels;
        listView.setAdapter(adapter);
    }

    @Override
    public void clear() {
        listView.setAdapter(null);
    }

    @Override
    public void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration) {
        defaultColor = themeConfiguration.getDefaultTextColor();
        refresh();
    }

    /** Whether entries show their page's label (when it has one) instead of its number. */
    public void setShowPageLabels(boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
        refresh();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.pspdf__outline);
    }

    @Override
    public int getTabButtonId() {
        return R.id.pspdf__outline_tab_outline;
    }
}
