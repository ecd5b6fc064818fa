/*
 * Builds an immutable, parcelable thumbnail-grid theme: a background color plus style and drawable
 * resource ids for item labels. Builder reads them from the style named by
 * pspdf__thumbnailGridStyle, or from the default pspdf__ThumbnailGrid style. Setters override
 * single fields, and build() copies them into AutoParcel_ThumbnailGridThemeConfiguration.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Theme configuration object for the thumbnail grid.
 */
@AutoParcel
public abstract class ThumbnailGridThemeConfiguration implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * These two getters return resource ids (a text style and a drawable), not colors.
     */
    @StyleRes
    public abstract int getItemLabelTextStyle();

    @DrawableRes
    public abstract int getItemLabelBackground();


    /**
     * Each field holds the themed value until a setter replaces it, and build() snapshots all
     * three.
     */
    public static class Builder {
        @ColorInt private int backgroundColor;

        @StyleRes private int itemLabelTextStyle;

        @DrawableRes private int itemLabelBackground;

        /**
         * The AttributeSet is null, so only the grid style from the theme, or the default style,
         * supplies values.
         */
        public Builder(@NonNull Context context) {
            // Load the theme.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__ThumbnailGrid, R.attr.pspdf__thumbnailGridStyle, R.style.pspdf__ThumbnailGrid);
            backgroundColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailGrid_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            // Unlike the 0 fallbacks used elsewhere, the label style and background fall back to
            // concrete resources, so unthemed grids still get a label style and background.
            itemLabelTextStyle = styledAttributes.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelTextStyle,
                    R.style.pspdf__ThumbnailGridItemLabelDefStyle);

            itemLabelBackground = styledAttributes.getResourceId(R.styleable.pspdf__ThumbnailGrid_pspdf__itemLabelBackground,
                    R.drawable.pspdf__circle_shape_transparent);

            // Must follow the last read; a recycled TypedArray cannot be read.
            styledAttributes.recycle();
        }

        /**
         * Configure the background color.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int color) {
            // Setters store values unchecked and return this for chaining.
            backgroundColor = color;
            return this;
        }

        /**
         * Configure the item label text style.
         */
        @NonNull
        public Builder setItemLabelTextStyle(@StyleRes int itemLabelTextStyle) {
            this.itemLabelTextStyle = itemLabelTextStyle;
            return this;
        }

        /**
         * Configure the item label background.
         */
        @NonNull
        public Builder setItemLabelBackground(@DrawableRes int itemLabelBackground) {
            this.itemLabelBackground = itemLabelBackground;
            return this;
        }

        @NonNull
        public ThumbnailGridThemeConfiguration build() {
            // Positional arguments follow the getter order: background, text style, background
            // drawable.
            return new AutoParcel_ThumbnailGridThemeConfiguration(backgroundColor, itemLabelTextStyle, itemLabelBackground);
        }
    }

}
