package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;

/**
 * Base view for a single tab of the document outline UI.
 */
public abstract class OutlineTabView<T> extends LinearLayout {
    /**
     * Callback interface allowing to control this view.
     */
    public interface Callback {
        /**
         * Called when outline view should be hidden.
         */
        void hide();
    }

    /**
     * Callback interface for any actions user can execute by tapping items.
     */
    public interface ItemTapListener<T> {
        /**
         * Called when an item has been tapped.
         *
         * @param view The view this was triggered on.
         * @param item The item tapped.
         */
        void onItemTapped(@NonNull OutlineTabView<T> view, @NonNull T item);
    }

    /**
     * Optional callback object for this object. Can be null if there is no one to call.
     */
    protected Callback callback;

    /**
     * Subclasses stack their content vertically; the orientation is fixed at construction.
     */
    public OutlineTabView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    /**
     * Sets the callback object for this object.
     *
     * @param callback A callback object used to propagate changes back to the parent object. May be null if there is no one to call.
     */
    public void setCallback(Callback callback) {
        // Null is allowed, so subclasses must check before calling hide.
        this.callback = callback;
    }

    /**
     * Sets a new document for this view to activate.
     *
     * @param document A document to be read from.
     */
    public abstract void setDocument(@Nullable PSPDFDocument document);

    /**
     * Refreshes the contents of this view to reflect any changes.
     */
    public abstract void refresh();

    /**
     * Clears the contents of this view to a default state.
     */
    public abstract void clear();

    /**
     * Changes the theme of this view.
     *
     * @param themeConfiguration The outline theme configuration to apply.
     */
    public abstract void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration);

    /**
     * Returns the human-readable title of this tab.
     *
     * @return The title of this tab.
     */
    public abstract String getTitle();

    /**
     * Returns the resource id associated with this tab.
     */
    @IdRes
    public abstract int getTabButtonId();
}
