/*
 * Describes how a document view and its search result highlights are themed: colors, border width,
 * paddings and corner radius limits, all exposed through abstract getters. Instances come from the
 * nested Builder. Its constructor takes a snapshot of the current Context theme, using explicit
 * fallbacks for any attribute the theme leaves unset. Setters then override single values, and
 * build copies every field into a new concrete, Parcelable instance.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

public abstract class DocumentThemeConfiguration implements Parcelable {

    /**
     * Background color of the document view.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * Background color of each search result highlight.
     */
    @ColorInt
    public abstract int getSearchResultBackgroundColor();

    /**
     * The color of the border around each search result highlight.
     */
    @ColorInt
    public abstract int getSearchResultBorderColor();

    /**
     * The width of the border around each search result highlight.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultBorderWidth();

    /**
     * The padding that will be applied to each search highlight.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultPadding();

    /**
     * The padding that will be used if the search result is contained inside an annotation.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultAnnotationPadding();

    /**
     * The base padding used by the search result animation.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultAnimationPadding();

    /**
     * The ratio of corner radius to height.
     */
    @FloatRange(from = 0)
    public abstract float getSearchResultCornerRadiusToHeightRatio();

    /**
     * The minimum corner radius for the given search result.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultMinCornerRadius();

    /**
     * The maximum corner radius for the given search result.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultMaxCornerRadius();

    /**
     * Mutable and not thread-safe. Every field gets a theme value in the constructor, so calling
     * build right away yields the themed defaults. Later setter calls simply overwrite earlier
     * ones.
     */
    public static class Builder {
        @ColorInt
        private int backgroundColor;

        @ColorInt
        private int searchResultBackgroundColor;

        @ColorInt
        private int searchResultBorderColor;

        @IntRange(from = 0)
        private int searchResultBorderWidth;

        @IntRange(from = 0)
        private int searchResultPadding;

        @IntRange(from = 0)
        private int searchResultAnnotationPadding;

        @IntRange(from = 0)
        private int searchResultAnimationPadding;

        @FloatRange(from = 0)
        private float searchResultCornerRadiusToHeightRatio;

        @IntRange(from = 0)
        private int searchResultMinCornerRadius;

        @IntRange(from = 0)
        private int searchResultMaxCornerRadius;

        /**
         * Resolves attributes with no AttributeSet, using the pspdf__documentStyle theme attribute
         * as the default style and pspdf__Document as the fallback style. A value only reaches the
         * hard-coded defaults in the getColor or getDimension calls when neither the theme nor
         * those styles define it.
         */
        public Builder(@NonNull final Context context) {
            final Resources res = context.getResources();

            final TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__Document,
                    R.attr.pspdf__documentStyle,
                    R.style.pspdf__Document);

            backgroundColor = themeAttributes.getColor(
                    R.styleable.pspdf__Document_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));

            searchResultBackgroundColor = themeAttributes.getColor(
                    R.styleable.pspdf__Document_pspdf__searchResultBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_highlight));

            searchResultBorderColor = themeAttributes.getColor(
                    R.styleable.pspdf__Document_pspdf__searchResultBorderColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_black));

            // Border width uses getDimensionPixelSize, which rounds and keeps a nonzero dimension
            // at least 1 pixel. The paddings and radii below use getDimensionPixelOffset, which
            // truncates. For example, 0.6px becomes 1 here but 0 as an offset.
            searchResultBorderWidth = themeAttributes.getDimensionPixelSize(
                    R.styleable.pspdf__Document_pspdf__searchResultBorderWidth,
                    res.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));

            searchResultPadding = themeAttributes.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultPadding,
                    res.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));

            searchResultAnnotationPadding = themeAttributes.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultAnnotationPadding,
                    res.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));

            searchResultAnimationPadding = themeAttributes.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultAnimationPadding,
                    res.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));

            // Unlike the other values, this fallback is a literal ratio of 0.1 rather than a
            // resource. With a 40px high result it yields a 4px radius before any min or max
            // limits are applied.
            searchResultCornerRadiusToHeightRatio = themeAttributes.getFloat(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f);

            searchResultMinCornerRadius = themeAttributes.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMin,
                    res.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));

            searchResultMaxCornerRadius = themeAttributes.getDimensionPixelOffset(
                    R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMax,
                    res.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));

            // The TypedArray has to be recycled after the last read and must not be read
            // afterwards, which is why every attribute is copied into fields first.
            themeAttributes.recycle();
        }

        /**
         * @deprecated Use {@link #backgroundColor(int)}, which does the same.
         */
        @Deprecated
        public @NonNull Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * @deprecated Use {@link #searchResultBackgroundColor(int)}, which does the same.
         */
        @Deprecated
        public @NonNull Builder setSearchResultBackgroundColor(@ColorInt int searchResultBackgroundColor) {
            this.searchResultBackgroundColor = searchResultBackgroundColor;
            return this;
        }

        /**
         * @deprecated Use {@link #searchResultBorderColor(int)}, which does the same.
         */
        @Deprecated
        public @NonNull Builder setSearchResultBorderColor(@ColorInt int searchResultBorderColor) {
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        public @NonNull Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public @NonNull Builder searchResultBackgroundColor(@ColorInt int searchResultBackgroundColor) {
            this.searchResultBackgroundColor = searchResultBackgroundColor;
            return this;
        }

        public @NonNull Builder searchResultBorderColor(@ColorInt int searchResultBorderColor) {
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        public @NonNull Builder searchResultBorderWidth(@IntRange(from = 0) int searchResultBorderWidth) {
            this.searchResultBorderWidth = searchResultBorderWidth;
            return this;
        }

        public @NonNull Builder searchResultPadding(@IntRange(from = 0) int searchResultPadding) {
            this.searchResultPadding = searchResultPadding;
            return this;
        }

        public @NonNull Builder searchResultAnnotationPadding(@IntRange(from = 0) int searchResultAnnotationPadding) {
            this.searchResultAnnotationPadding = searchResultAnnotationPadding;
            return this;
        }

        public @NonNull Builder searchResultAnimationPadding(@IntRange(from = 0) int searchResultAnimationPadding) {
            this.searchResultAnimationPadding = searchResultAnimationPadding;
            return this;
        }

        public @NonNull Builder searchResultCornerRadiusToHeightRatio(@FloatRange(from = 0) float searchResultCornerRadiusToHeightRatio) {
            this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
            return this;
        }

        public @NonNull Builder searchResultMinCornerRadius(@IntRange(from = 0) int searchResultMinCornerRadius) {
            this.searchResultMinCornerRadius = searchResultMinCornerRadius;
            return this;
        }

        public @NonNull Builder searchResultMaxCornerRadius(@IntRange(from = 0) int searchResultMaxCornerRadius) {
            this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
            return this;
        }

        /**
         * Builds an instance of {@link DocumentThemeConfiguration}.
         *
         * @return a valid {@link DocumentThemeConfiguration} instance.
         */
        public @NonNull
        DocumentThemeConfiguration build() {
            return new AutoParcel_DocumentThemeConfiguration(backgroundColor, searchResultBackgroundColor,
                    searchResultBorderColor, searchResultBorderWidth, searchResultPadding,
                    searchResultAnnotationPadding, searchResultAnimationPadding,
                    searchResultCornerRadiusToHeightRatio, searchResultMinCornerRadius, searchResultMaxCornerRadius);
        }
    }
}
