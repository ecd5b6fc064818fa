/*
 * Describes how the inline search bar is themed: text, hint and navigation text colors, tints for
 * the previous, next and back icons, and drawables for the previous and next buttons. Instances
 * come from the nested Builder. Its constructor fills every value from the Context theme, with
 * hard-coded fallbacks, and its setters override single values before build copies them into a new
 * Parcelable implementation.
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

public abstract class InlineSearchThemeConfiguration implements Parcelable {

    /**
     * The color of the search term text in the search bar.
     */
    @ColorInt
    public abstract int getTextColor();

    /**
     * The color of the search bar text hint, which is displayed before a user enters a search
     * query.
     */
    @ColorInt
    public abstract int getHintTextColor();

    /**
     * The color of the search bar navigation text.
     */
    @ColorInt
    public abstract int getNavigationTextColor();

    /**
     * The tint color of the previous search result icon.
     */
    @ColorInt
    public abstract int getPrevIconColorTint();

    /**
     * The tint color of the next search result icon.
     */
    @ColorInt
    public abstract int getNextIconColorTint();

    /**
     * The tint color of the back icon.
     */
    @ColorInt
    public abstract int getBackIconColorTint();

    /**
     * The icon used as previous search result button.
     */
    @DrawableRes
    public abstract int getPrevIcon();

    /**
     * The icon used as next search result button.
     */
    @DrawableRes
    public abstract int getNextIcon();


    /**
     * Holds mutable copies of the eight values. Each field already has a theme value once the
     * constructor returns, so build can be called without using any setter.
     */
    public static class Builder {
        @ColorInt
        private int textColor;

        @ColorInt
        private int hintTextColor;

        @ColorInt
        private int navigationTextColor;

        @ColorInt
        private int prevIconColorTint;

        @ColorInt
        private int nextIconColorTint;

        @ColorInt
        private int backIconColorTint;

        @DrawableRes
        private int prevIconDrawable;

        @DrawableRes
        private int nextIconDrawable;


        /**
         * Looks up the pspdf__inlineSearchStyle theme attribute first and falls back to the
         * pspdf__SearchViewInline style. Only attributes missing from both use the defaults passed
         * below: white for all six colors, and chevron drawables for the two icons.
         */
        public Builder(@NonNull final Context context) {
            final TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__SearchViewInline,
                    R.attr.pspdf__inlineSearchStyle,
                    R.style.pspdf__SearchViewInline);

            textColor = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__textColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            hintTextColor = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            navigationTextColor = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            prevIconColorTint = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__prevIconColorTint,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            nextIconColorTint = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__nextIconColorTint,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            backIconColorTint = themeAttributes.getColor(
                    R.styleable.pspdf__SearchViewInline_pspdf__backIconColorTint,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            // getResourceId returns the drawable's resource ID rather than a loaded drawable, so
            // the value stays a plain int that can be parcelled.
            prevIconDrawable = themeAttributes.getResourceId(
                    R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable,
                    R.drawable.pspdf__ic_chevron_left_white);

            nextIconDrawable = themeAttributes.getResourceId(
                    R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable,
                    R.drawable.pspdf__ic_chevron_right_white);

            // Every attribute is copied out before this call, because the TypedArray cannot be
            // read once it is recycled.
            themeAttributes.recycle();
        }

        /**
         * Each setter overwrites one field with no checks and returns the builder for chaining. A
         * value of 0 is stored as is, even for the drawable IDs.
         */
        public @NonNull Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public @NonNull Builder setHintTextColor(@ColorInt int hintTextColor) {
            this.hintTextColor = hintTextColor;
            return this;
        }

        public @NonNull Builder setNavigationTextColor(@ColorInt int navigationTextColor) {
            this.navigationTextColor = navigationTextColor;
            return this;
        }

        public @NonNull Builder setPrevIconColorTint(@ColorInt int prevIconColorTint) {
            this.prevIconColorTint = prevIconColorTint;
            return this;
        }

        public @NonNull Builder setNextIconTint(@ColorInt int nextIconColorTint) {
            this.nextIconColorTint = nextIconColorTint;
            return this;
        }

        public @NonNull Builder setBackIconTint(@ColorInt int backIconColorTint) {
            this.backIconColorTint = backIconColorTint;
            return this;
        }

        public @NonNull Builder setPrevIcon(@DrawableRes int prevIconDrawable) {
            this.prevIconDrawable = prevIconDrawable;
            return this;
        }

        public @NonNull Builder setNextIcon(@DrawableRes int nextIconDrawable) {
            this.nextIconDrawable = nextIconDrawable;
            return this;
        }

        /**
         * Builds an instance of {@link InlineSearchThemeConfiguration}.
         *
         * @return a valid {@link InlineSearchThemeConfiguration} instance.
         */
        public @NonNull
        InlineSearchThemeConfiguration build() {
            return new AutoParcel_InlineSearchThemeConfiguration(textColor, hintTextColor,
                    navigationTextColor, prevIconColorTint, nextIconColorTint, backIconColorTint,
                    prevIconDrawable, nextIconDrawable);
        }
    }
}
