/*
 * Builds the bookmarks tab from a bar of two buttons above a one-column RecyclerView, with an
 * ItemTouchHelper and a SwipeGapDecoration attached to the list. All bookmark data and actions go
 * through a BookmarkViewAdapter: this view registers for its change events, and the list adapter
 * reports taps, removals and moves back here to be forwarded. refresh copies and sorts the
 * bookmarks into the list adapter. setThemeConfiguration stores the icons and icon colour that
 * setEditMode later uses for the edit button.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.outline.BookmarkViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The bookmarks tab: the document's bookmarks in their sort order, a button that bookmarks the
 * current page, and an edit mode in which a bookmark is dragged to another place or swiped to the
 * left to remove it (both buttons gone without bookmark editing). A tap on a bookmark shows its page
 * and hides the outline view.
 */
public final class BookmarkListView extends OutlineTabView<Bookmark> implements BookmarkAdapter.BookmarkListener, BookmarkProvider.BookmarkListener {
    @NonNull private final BookmarkAdapter adapter;
    @NonNull private final TouchAdapter touchAdapter;
    @NonNull private final Button addButton;
    @NonNull private final Button editButton;
    @NonNull private final LinearLayout bar;
    @DrawableRes private int editIcon;
    @DrawableRes private int doneIcon;
    @ColorInt private int iconColor;
    /**
     * The source of the bookmarks and the receiver of every action. With none set, the list is
     * empty, the add button is disabled and actions are dropped.
     */
    @Nullable private BookmarkViewAdapter bookmarkViewAdapter;
    /**
     * Toggled by the edit button. setThemeConfiguration reapplies it so the button's icon matches
     * the current mode.
     */
    private boolean editMode;

    public BookmarkListView(@NonNull Context context) {
        super(context);
        bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addButton = new Button(context);
        addButton.setId(R.id.pspdf__outline_bookmarks_add);
        addButton.setText(R.string.pspdf__bookmarks_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarkViewAdapter != null) {
                    bookmarkViewAdapter.onBookmarkAdd();
                }
            }
        });
        // Both buttons get width 0 and weight 1, so they split the bar evenly.
        bar.addView(addButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editButton = new Button(context);
        editButton.setId(R.id.pspdf__outline_bookmarks_edit);
        editButton.setText(R.string.pspdf__bookmarks_edit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
        bar.addView(editButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 1));
        adapter = new BookmarkAdapter(context, this);
        list.setAdapter(adapter);
        touchAdapter = new TouchAdapter(adapter);
        // One Paint serves both the touch helper and the gap decoration, so both draw in the same
        // red.
        touchAdapter.background = new Paint();
        touchAdapter.background.setColor(Color.RED);
        new ItemTouchHelper(touchAdapter).attachToRecyclerView(list);
        SwipeGapDecoration gapDecoration = new SwipeGapDecoration(touchAdapter);
        gapDecoration.paint = touchAdapter.background;
        list.addItemDecoration(gapDecoration);
        // Height 0 with weight 1 lets the list fill whatever height the bar leaves.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The bookmarks to show and to act on (null: none). */
    public void setBookmarkViewAdapter(@Nullable BookmarkViewAdapter bookmarkViewAdapter) {
        // The previous adapter is unregistered first, so its bookmark changes no longer refresh
        // this view.
        if (this.bookmarkViewAdapter != null) {
            this.bookmarkViewAdapter.unregisterBookmarkChangeLister(this);
        }
        this.bookmarkViewAdapter = bookmarkViewAdapter;
        if (bookmarkViewAdapter != null) {
            bookmarkViewAdapter.registerBookmarkChangeListener(this);
        }
        refresh();
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        editButton.setText(editMode ? R.string.pspdf__bookmarks_done : R.string.pspdf__bookmarks_edit);
        editButton.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getTintedDrawable(getContext(), editMode ? doneIcon : editIcon, iconColor), null, null, null);
        // Dragging follows the mode here, and the list adapter is given the mode as well.
        touchAdapter.dragEnabled = editMode;
        adapter.setEditMode(editMode);
    }

    /** Off, the bar with the add and edit buttons is gone: the bookmarks are only shown. */
    public void setEditingEnabled(boolean editingEnabled) {
        // Only shows or hides the bar; the current edit mode is left unchanged.
        bar.setVisibility(editingEnabled ? VISIBLE : GONE);
    }

    @Override
    public void setDocument(@Nullable PSPDFDocument document) {
        // The document is not kept, because the bookmarks come from the bookmark view adapter, so
        // only a refresh is needed.
        refresh();
    }

    @Override
    public void refresh() {
        // Works on a copy, so sorting never reorders the adapter's own list.
        List<Bookmark> bookmarks = new ArrayList<>(bookmarkViewAdapter != null ? bookmarkViewAdapter.getBookmarks() : Collections.<Bookmark>emptyList());
        // Sorted bookmarks first, by their key; the others after them in the order they were added.
        Collections.sort(bookmarks, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark a, Bookmark b) {
                // A missing key counts as Integer.MAX_VALUE, so keys 3, null, 1 sort to 1, 3,
                // null. Collections.sort is stable, so unkeyed bookmarks keep their relative
                // order.
                return Integer.compare(a.getSortKey() != null ? a.getSortKey() : Integer.MAX_VALUE, b.getSortKey() != null ? b.getSortKey() : Integer.MAX_VALUE);
            }
        });
        adapter.bookmarks = bookmarks;
        adapter.notifyDataSetChanged();
        // This is re-evaluated on every refresh, so the button follows the adapter's current
        // permission after each change.
        addButton.setEnabled(bookmarkViewAdapter != null && bookmarkViewAdapter.isBookmarkAddButtonEnabled());
    }

    @Override
    public void clear() {
        // Clearing detaches the bookmark adapter, and its refresh then shows an empty list with
        // the add button disabled.
        setBookmarkViewAdapter(null);
    }

    @Override
    public void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration) {
        adapter.backgroundColor = themeConfiguration.getBackgroundColor();
        adapter.titleColor = themeConfiguration.getDefaultTextColor();
        adapter.subtitleColor = themeConfiguration.getDefaultTextColor();
        adapter.notifyDataSetChanged();
        // The bar's buttons show the theme's icons (none where it has none) beside their words.
        bar.setBackgroundColor(themeConfiguration.getBookmarksBarBackgroundColor());
        iconColor = themeConfiguration.getBookmarksBarIconColor();
        editIcon = themeConfiguration.getBookmarksEditIcon();
        doneIcon = themeConfiguration.getBookmarksDoneIcon();
        addButton.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getTintedDrawable(getContext(), themeConfiguration.getBookmarksAddIcon(), iconColor), null, null, null);
        // Re-applying the current mode sets the edit button's icon from the icons just stored.
        setEditMode(editMode);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.pspdf__bookmarks);
    }

    @Override
    public int getTabButtonId() {
        return R.id.pspdf__outline_tab_bookmarks;
    }

    @Override
    public void onBookmarkClicked(@NonNull Bookmark bookmark, int index) {
        if (bookmarkViewAdapter != null) {
            bookmarkViewAdapter.onBookmarkClicked(bookmark);
        }
        if (callback != null) {
            callback.hide();
        }
    }

    @Override
    public boolean shouldRemoveBookmark(@NonNull Bookmark bookmark) {
        // Returns false when no adapter is set; otherwise it returns the adapter's answer on
        // whether the bookmark is removed.
        return bookmarkViewAdapter != null && bookmarkViewAdapter.onBookmarkRemove(bookmark);
    }

    @Override
    public void onBookmarkPositionChanged(@NonNull Bookmark bookmark, int index) {
        if (bookmarkViewAdapter != null) {
            // Forwarded only when an adapter is set; the index is the new place the list adapter
            // reports.
            bookmarkViewAdapter.onBookmarkPositionSet(bookmark, index);
        }
    }

    /** The bookmarks changed: shown anew once the list is done with the current touch. */
    @Override
    public void onBookmarksChanged(@NonNull List<Bookmark> bookmarks) {
        // Posting to the view's queue runs the rebuild on a later pass of the UI thread instead of
        // inside the change callback.
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
