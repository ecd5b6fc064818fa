/*
 * Builds an immutable, parcelable bundle of colors and one drawable id for the modular search
 * view. The theme supplies the starting values, the caller may override any of them, and build()
 * freezes the result. Builder's constructor reads every value once from the style that the context
 * theme's pspdf__modularSearchStyle attribute points to, or from the default
 * pspdf__SearchViewModular style. The fluent setters then replace single fields, and build()
 * copies all twelve fields into the generated AutoParcel_ModularSearchThemeConfiguration. The
 * setters and build() only touch builder fields, so they may be called in any order after
 * construction.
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
 * Theme configuration object for the modular search view.
 */
@AutoParcel
public abstract class ModularSearchThemeConfiguration implements Parcelable {

    /**
     * Every getter is implemented by the AutoParcel-generated subclass, which returns the value
     * build() passed in; being Parcelable, an instance can be written to a Parcel and restored
     * with the same values.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    @ColorInt
    public abstract int getInputFieldTextColor();

    @ColorInt
    public abstract int getInputFieldHintColor();

    @ColorInt
    public abstract int getInputFieldBackgroundColor();

    @ColorInt
    public abstract int getSeparatorColor();

    @ColorInt
    public abstract int getListItemBackgroundColor();

    @ColorInt
    public abstract int getListItemTitleColor();

    @ColorInt
    public abstract int getListItemSubtitleColor();

    /**
     * This is a drawable resource id, not a color; it is 0 when neither the theme nor
     * setListSelector supplied one.
     */
    @DrawableRes
    public abstract int getListSelector();

    @ColorInt
    public abstract int getHighlightBackgroundColor();

    @ColorInt
    public abstract int getHighlightTextColor();

    @ColorInt
    public abstract int getHighlightBorderColor();


    /**
     * Mutable staging area: each field is seeded by the constructor, may be overwritten by a
     * setter, and is copied by build(), so later setter calls do not affect configurations already
     * built.
     */
    public static class Builder {
        @ColorInt private int   backgroundColor;
        @ColorInt private int   inputFieldTextColor;
        @ColorInt private int   inputFieldHintColor;
        @ColorInt private int   inputFieldBackgroundColor;
        @ColorInt private int   separatorColor;
        @ColorInt private int   listItemBackgroundColor;
        @ColorInt private int   listItemTitleColor;
        @ColorInt private int   listItemSubtitleColor;
        @DrawableRes private int listSelector;
        @ColorInt private int   highlightBackgroundColor;
        @ColorInt private int   highlightTextColor;
        @ColorInt private int   highlightBorderColor;

        /**
         * The AttributeSet is null, so no XML layout attributes apply; each value comes from the
         * theme-referenced style or the default style resource, otherwise from the hard-coded
         * fallback.
         */
        public Builder(@NonNull Context context) {
            // Load the theme.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__SearchViewModular, R.attr.pspdf__modularSearchStyle, R.style.pspdf__SearchViewModular);
            // getColor returns the second argument only when the attribute is undefined in both
            // styles; the fallback is resolved through ContextCompat against this context's
            // resources.
            backgroundColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            inputFieldTextColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            inputFieldHintColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldHintColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray));
            inputFieldBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldBackgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent));
            separatorColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__separatorColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            // No drawable is named as a fallback; 0 is not a valid resource id, so it marks "no
            // selector".
            listSelector = styledAttributes.getResourceId(R.styleable.pspdf__SearchViewModular_pspdf__listItemSelector, 0);
            listItemBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemBackgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent));
            listItemTitleColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemTitleColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray));
            listItemSubtitleColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemSubtitleColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
            highlightBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_highlight));
            highlightTextColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            highlightBorderColor = styledAttributes.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBorderColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));
            // Returns the TypedArray to the system pool; it must stay after the last read, because
            // reading a recycled array fails.
            styledAttributes.recycle();
        }

        /**
         * Configure the background color.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            // No validation: any int is stored as an ARGB color, and returning this lets calls be
            // chained before build().
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * The color of the user-entered text in the search input field.
         */
        @NonNull
        public Builder setInputFieldTextColor(@ColorInt int inputFieldTextColor) {
            this.inputFieldTextColor = inputFieldTextColor;
            return this;
        }

        /**
         * The color of the input field hint.
         */
        @NonNull
        public Builder setInputFieldHintColor(@ColorInt int inputFieldHintColor) {
            this.inputFieldHintColor = inputFieldHintColor;
            return this;
        }

        /**
         * The background color of the input field.
         */
        @NonNull
        public Builder setInputFieldBackgroundColor(@ColorInt int inputFieldBackgroundColor) {
            this.inputFieldBackgroundColor = inputFieldBackgroundColor;
            return this;
        }

        /**
         * The color of the item separator lines.
         */
        @NonNull
        public Builder setSeparatorColor(@ColorInt int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        /**
         * The background color of a search result list item.
         */
        @NonNull
        public Builder setListItemBackgroundColor(@ColorInt int listItemBackgroundColor) {
            this.listItemBackgroundColor = listItemBackgroundColor;
            return this;
        }

        /**
         * The title color of a search result list item.
         */
        @NonNull
        public Builder setListItemTitleColor(@ColorInt int listItemTitleColor) {
            this.listItemTitleColor = listItemTitleColor;
            return this;
        }

        /**
         * The subtitle color of a search result list item.
         */
        @NonNull
        public Builder setListItemSubtitleColor(@ColorInt int listItemSubtitleColor) {
            this.listItemSubtitleColor = listItemSubtitleColor;
            return this;
        }

        /**
         * The drawable used for search result item selectors.
         */
        @NonNull
        public Builder setListSelector(@DrawableRes int listSelector) {
            // The id is stored as given; nothing checks that it names a drawable, and 0 keeps the
            // "no selector" meaning.
            this.listSelector = listSelector;
            return this;
        }

        /**
         * The text highlight background color.
         */
        @NonNull
        public Builder setHighlightBackgroundColor(@ColorInt int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
            return this;
        }

        /**
         * The text highlight text color.
         */
        @NonNull
        public Builder setHighlightTextColor(@ColorInt int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
            return this;
        }

        /**
         * The text highlight border color.
         */
        @NonNull
        public Builder setHighlightBorderColor(@ColorInt int highlightBorderColor) {
            this.highlightBorderColor = highlightBorderColor;
            return this;
        }

        @NonNull
        public ModularSearchThemeConfiguration build() {
            // Arguments are positional, so a new property needs its value inserted here at the
            // matching position; each call produces a fresh instance from the current field
            // values.
            return new AutoParcel_ModularSearchThemeConfiguration(backgroundColor, inputFieldTextColor,
                    inputFieldHintColor, inputFieldBackgroundColor, separatorColor, listItemBackgroundColor,
                    listItemTitleColor, listItemSubtitleColor, listSelector, highlightBackgroundColor,
                    highlightTextColor, highlightBorderColor);
        }
    }

}
