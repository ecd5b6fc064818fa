/*
 * Builds three tab views in a fixed order (outline, annotations, bookmarks), and the setters later
 * reach each one by index 0, 1 or 2 with a cast, so that order must not change. A row of
 * equal-width buttons sits above a frame that stacks all the tabs, and selecting a tab hides the
 * others. Taps reach the document only through the event bus, which is held between setDocument
 * and clearDocument. While there is no bus, taps do nothing. show refreshes every tab, and hide
 * tells the visibility listeners.
 */
package com.pspdfkit.ui.outline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationListView;
import com.pspdfkit.framework.BookmarkListView;
import com.pspdfkit.framework.OutlineListView;
import com.pspdfkit.framework.OutlineTabView;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.PSPDFViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * The outline view: tabs for the document's outline, its annotations and its bookmarks, one button
 * per tab. A tap on an entry shows its page (or hands its action to the action resolver) and hides
 * the view.
 */
public class PSPDFOutlineView extends LinearLayout implements PSPDFViews.PSPDFView, OutlineTabView.Callback {
    /**
     * This is a fixed-size list from Arrays.asList. Each position is tied to a tab type that
     * setThemeConfiguration, setBookmarkViewAdapter and setListConfiguration cast to.
     */
    @NonNull private final List<OutlineTabView<?>> tabs;
    @NonNull private final List<OnVisibilityChangedListener> visibilityListeners = new ArrayList<>();
    /**
     * This is null before setDocument and after clearDocument. In that state showPage and the
     * outline's action dispatch post nothing.
     */
    @Nullable private EventBus eventBus;

    public PSPDFOutlineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // The order here defines the indices the setters cast against: 0 is OutlineListView, 1 is
        // AnnotationListView and 2 is BookmarkListView.
        tabs = Arrays.<OutlineTabView<?>>asList(
                new OutlineListView(context, new OutlineTabView.ItemTapListener<OutlineElement>() {
                    @Override
                    public void onItemTapped(@NonNull OutlineTabView<OutlineElement> view, @NonNull OutlineElement item) {
                        Action action = item.getAction();
                        // A GoTo action is resolved here to its page index. Any other action is
                        // posted as a command. An element with no action does nothing.
                        if (action != null && action.getType() == ActionType.GOTO) {
                            showPage(((GoToAction) action).getPageIndex());
                        } else if (action != null && eventBus != null) {
                            // Other actions (a web link, ...) go to the action resolver.
                            eventBus.post(new Commands.ExecuteAction(action));
                        }
                    }
                }),
                new AnnotationListView(context, new OutlineTabView.ItemTapListener<Annotation>() {
                    @Override
                    public void onItemTapped(@NonNull OutlineTabView<Annotation> view, @NonNull Annotation item) {
                        showPage(item.getPageIndex());
                    }
                }),
                new BookmarkListView(context));
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout pages = new FrameLayout(context);
        // A height of 0 with weight 1 lets the frame take all the height left under the button
        // row.
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        for (final OutlineTabView<?> tab : tabs) {
            // This view receives each tab's OutlineTabView.Callback events.
            tab.setCallback(this);
            pages.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Button button = new Button(context);
            button.setId(tab.getTabButtonId());
            button.setText(tab.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            // Width 0 with weight 1 gives each button an equal share of the row, so three tabs get
            // a third each.
            buttons.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The outline tab is the one visible at first.
        selectTab(tabs.get(0));
    }

    private void selectTab(@NonNull OutlineTabView<?> selected) {
        for (OutlineTabView<?> tab : tabs) {
            // Hidden tabs are GONE rather than INVISIBLE, so the frame neither lays them out nor
            // lets them take touches.
            tab.setVisibility(tab == selected ? VISIBLE : GONE);
        }
    }

    private void showPage(int page) {
        if (eventBus != null) {
            eventBus.post(new Commands.ShowPage(page));
        }
    }

    /** Applies the theme; with showPageLabels, outline entries show their page's label. */
    public void setThemeConfiguration(@NonNull OutlineThemeConfiguration themeConfiguration, boolean showPageLabels) {
        setBackgroundColor(themeConfiguration.getBackgroundColor());
        for (OutlineTabView<?> tab : tabs) {
            tab.setThemeConfiguration(themeConfiguration);
        }
        ((OutlineListView) tabs.get(0)).setShowPageLabels(showPageLabels);
    }

    /** The bookmarks the bookmark tab shows and acts on. */
    public void setBookmarkViewAdapter(@Nullable BookmarkViewAdapter bookmarkViewAdapter) {
        ((BookmarkListView) tabs.get(2)).setBookmarkViewAdapter(bookmarkViewAdapter);
    }

    /** The annotation types the annotations tab lists; without bookmark editing the bookmark tab only shows the bookmarks. */
    public void setListConfiguration(@NonNull EnumSet<AnnotationType> listedAnnotationTypes, boolean bookmarkEditingEnabled) {
        ((AnnotationListView) tabs.get(1)).setListedAnnotationTypes(listedAnnotationTypes);
        ((BookmarkListView) tabs.get(2)).setEditingEnabled(bookmarkEditingEnabled);
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // The bus is stored before the tabs get the document, so a tap arriving afterwards can
        // already post.
        this.eventBus = eventBus;
        for (OutlineTabView<?> tab : tabs) {
            tab.setDocument(document);
        }
    }

    @Override
    public void clearDocument() {
        eventBus = null;
        for (OutlineTabView<?> tab : tabs) {
            // Each tab is handed null so that none keeps the old document.
            tab.setDocument(null);
        }
    }

    /**
     * A page change needs nothing from this view.
     */
    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }

    /** Shows the view with its lists brought up to date (annotations may have changed). */
    @Override
    public void show() {
        // Every tab is refreshed before the view becomes visible, so the lists are current when
        // first drawn.
        for (OutlineTabView<?> tab : tabs) {
            tab.refresh();
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // The visibility check means listeners are told once per real hide. Calling hide while
        // already hidden does nothing.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            // The loop runs over a copy so a listener can remove itself during onHide without
            // breaking the iteration.
            for (OnVisibilityChangedListener listener : new ArrayList<>(visibilityListeners)) {
                listener.onHide(this);
            }
        }
    }

    @Override
    public boolean isDisplayed() {
        // Only VISIBLE counts, so INVISIBLE and GONE both report false.
        return getVisibility() == VISIBLE;
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_OUTLINE;
    }
}
