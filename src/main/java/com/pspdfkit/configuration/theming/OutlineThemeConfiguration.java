/*
 * Builds an immutable, parcelable outline-view theme made of colors and drawable ids, seeded from
 * the theme and then optionally overridden. Builder's constructor reads all eight values from the
 * style named by pspdf__outlineViewStyle, or from the default pspdf__OutlineView style. Setters
 * change single fields, and build() copies them into the generated
 * AutoParcel_OutlineThemeConfiguration. The bookmark setters cannot be chained, unlike the others.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Theme configuration object for the outline view.
 */
@AutoParcel
public abstract class OutlineThemeConfiguration implements Parcelable {

    /**
     * The getters return the values handed over by build(); the Parcelable support lets the
     * configuration travel in a Bundle or Intent.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    @DrawableRes
    public abstract int getListSelector();

    @ColorInt
    public abstract int getDefaultTextColor();

    @ColorInt
    public abstract int getBookmarksBarIconColor();

    @ColorInt
    public abstract int getBookmarksBarBackgroundColor();

    /**
     * The three icon ids are drawable resources and are 0 when the theme does not define them.
     */
    @DrawableRes
    public abstract int getBookmarksAddIcon();

    @DrawableRes
    public abstract int getBookmarksEditIcon();

    @DrawableRes
    public abstract int getBookmarksDoneIcon();


    /**
     * Holds each property until build(); the fields are plain ints, so build() snapshots them.
     */
    public static class Builder {
        @ColorInt private int   backgroundColor;
        @DrawableRes private int listSelector;
        @ColorInt private int   defaultTextColor;
        @ColorInt private int   bookmarksBarBackgroundColor;
        @ColorInt private int   bookmarksBarIconColor;
        @DrawableRes private int bookmarksAddIcon;
        @DrawableRes private int bookmarksEditIcon;
        @DrawableRes private int bookmarksDoneIcon;

        /**
         * Values come only from the theme's outline style or the default style, because the
         * AttributeSet is null.
         */
        public Builder(@NonNull Context context) {
            // Load the theme.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle, R.style.pspdf__OutlineView);
            backgroundColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            // Selector and icons fall back to 0, meaning "no resource", rather than to a drawable.
            listSelector = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0);
            defaultTextColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            bookmarksBarBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            bookmarksBarIconColor = styledAttributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            bookmarksAddIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, 0);
            bookmarksEditIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, 0);
            bookmarksDoneIcon = styledAttributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, 0);
            // Recycling must follow every read, since a recycled TypedArray cannot be queried.
            styledAttributes.recycle();
        }

        /**
         * Configure the background color.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int color) {
            // Stores the color unchecked and returns this for chaining.
            backgroundColor = color;
            return this;
        }

        /**
         * The drawable used for list item selectors.
         */
        @NonNull
        public Builder setListSelector(@DrawableRes int listSelector) {
            this.listSelector = listSelector;
            return this;
        }

        /**
         * Primary text color.
         */
        @NonNull
        public Builder setDefaultTextColor(@ColorInt int color) {
            defaultTextColor = color;
            return this;
        }

        /**
         * Bookmarks bar background color.
         */
        public void setBookmarksBarBackgroundColor(@ColorInt int bookmarksBarBackgroundColor) {
            // These bookmark setters return void, so each must be its own statement before build()
            // rather than part of a chain.
            this.bookmarksBarBackgroundColor = bookmarksBarBackgroundColor;
        }

        /**
         * Bookmarks bar icon color.
         */
        public void setBookmarksBarIconColor(@ColorInt int bookmarksBarIconColor) {
            this.bookmarksBarIconColor = bookmarksBarIconColor;
        }

        /**
         * Icon used for the "add bookmark" button.
         */
        public void setBookmarksAddIcon(@DrawableRes int bookmarksAddIcon) {
            // The id is stored unchecked; passing 0 restores the "no icon" value.
            this.bookmarksAddIcon = bookmarksAddIcon;
        }

        /**
         * Icon used for the "edit bookmarks" button.
         */
        public void setBookmarksEditIcon(@DrawableRes int bookmarksEditIcon) {
            this.bookmarksEditIcon = bookmarksEditIcon;
        }

        /**
         * Icon used for the "done" button.
         */
        public void setBookmarksDoneIcon(@DrawableRes int bookmarksDoneIcon) {
            this.bookmarksDoneIcon = bookmarksDoneIcon;
        }

        @NonNull
        public OutlineThemeConfiguration build() {
            // Arguments are positional, matched to the generated constructor's parameter order.
            return new AutoParcel_OutlineThemeConfiguration(backgroundColor, listSelector, defaultTextColor,
                    bookmarksBarIconColor, bookmarksBarBackgroundColor, bookmarksAddIcon, bookmarksEditIcon,
                    bookmarksDoneIcon);
        }
    }

}
