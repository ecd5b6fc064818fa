/*
 * Lists a document's annotations in the outline's annotations tab. setDocument,
 * setListedAnnotationTypes and setThemeConfiguration each store their value and then rebuild the
 * whole list through refresh. On a tap, the item at the tapped position is fetched from the
 * current adapter, its annotation goes to the listener, and the outline callback hides the view.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The annotations tab: the document's annotations of the listed types, grouped under their page. A tap
 * on an annotation is handed to the listener and hides the outline view.
 */
public final class AnnotationListView extends OutlineTabView<Annotation> {
    @NonNull private final ListView listView;
    @Nullable private PSPDFDocument document;
    private int textColor;
    /**
     * Starts as the provider's default set, so a tab that is never given its types still lists
     * annotations.
     */
    @NonNull private EnumSet<AnnotationType> listedTypes = AnnotationProvider.DEFAULT_LISTED_ANNOTATION_TYPES;

    public AnnotationListView(@NonNull Context context, @NonNull final ItemTapListener<Annotation> listener) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnnotationListAdapter.ListItem item = ((AnnotationListAdapter) parent.getAdapter()).getItemAt(position);
                // Rows that carry no annotation are ignored, so tapping one neither calls the
                // listener nor hides the outline.
                if (item == null || item.annotation == null) {
                    return;
                }
                listener.onItemTapped(AnnotationListView.this, item.annotation);
                // callback comes from OutlineTabView and can be null; the tab then stays shown
                // after the tap.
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
        // Without a document the adapter is removed, which leaves an empty list.
        if (document == null) {
            clear();
            return;
        }
        List<Annotation> annotations = new ArrayList<>();
        // Pages are read in index order and each page's annotations in the provider's order, so
        // the list goes page by page. A page with no listed types adds nothing.
        for (int page = 0; page < document.getPageCount(); page++) {
            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                if (listedTypes.contains(annotation.getType())) {
                    annotations.add(annotation);
                }
            }
        }
        AnnotationListAdapter adapter = new AnnotationListAdapter(getContext(), annotations);
        // A new adapter is built on every refresh, so the theme colour has to be copied onto it
        // each time; title and info both use the theme's default text colour.
        adapter.titleColor = textColor;
        adapter.infoColor = textColor;
        listView.setAdapter(adapter);
    }

    /** The annotation types the tab lists (the configuration's listed annotation types). */
    public void setListedAnnotationTypes(@NonNull EnumSet<AnnotationType> listedTypes) {
        this.listedTypes = listedTypes;
        refresh();
    }

    @Override
    public void clear() {
        listView.setAdapter(null);
    }

    @Override
    public void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration) {
        textColor = themeConfiguration.getDefaultTextColor();
        refresh();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.pspdf__annotations);
    }

    @Override
    public int getTabButtonId() {
        return R.id.pspdf__outline_tab_annotations;
    }
}
