/*
 * Builds an immutable, parcelable thumbnail-bar theme: two colors plus a thumbnail size in pixels
 * that is kept at least 1. Builder's constructor reads colors and dimensions from the style named
 * by pspdf__thumbnailBarStyle, or from the default pspdf__ThumbnailBar style. The dimensions pass
 * through the validating setters, so bad theme values fail at construction, and build() copies the
 * fields into AutoParcel_ThumbnailBarThemeConfiguration.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Theme configuration object for the thumbnail bar.
 */
@AutoParcel
public abstract class ThumbnailBarThemeConfiguration implements Parcelable {

    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * Width and height are pixel sizes, guaranteed by the setters to be at least 1.
     */
    @IntRange(from = 1)
    public abstract int getThumbnailWidth();

    @IntRange(from = 1)
    public abstract int getThumbnailHeight();

    @ColorInt
    public abstract int getThumbnailBorderColor();


    /**
     * The size fields start at 0 but the constructor always overwrites them through the validating
     * setters, so build() never sees 0.
     */
    public static class Builder {
        @IntRange(from = 1) private int thumbnailWidth;
        @IntRange(from = 1) private int thumbnailHeight;
        @ColorInt private int           backgroundColor;
        @ColorInt private int           thumbnailBorderColor;

        public Builder(@NonNull Context context) {
            // Load the theme.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__ThumbnailBar, R.attr.pspdf__thumbnailBarStyle, R.style.pspdf__ThumbnailBar);

            // Needed only to resolve the fallback dimension resources when the styles do not set a
            // size.
            Resources res = context.getResources();

            // These colors are stored without validation; the fallbacks apply only when the
            // attribute is undefined.
            backgroundColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color));
            thumbnailBorderColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor,
                    ContextCompat.getColor(context, android.R.color.black));

            // Routing through the setter enforces the positive-size rule on themed values too; a
            // dimension that rounds to 0 px makes this constructor throw IllegalArgumentException.
            setThumbnailWidth(styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                    res.getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)));
            setThumbnailHeight(styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                    res.getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)));

            styledAttributes.recycle();
        }

        /**
         * Configure the bar's background color.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * Configure the thumbnail width.
         */
        @NonNull
        public Builder setThumbnailWidth(@IntRange(from = 1) int width) {
            // Example: 0 or -5 throws and leaves the old width; 1 is the smallest value accepted.
            if (width <= 0) {
                throw new IllegalArgumentException("Thumbnail width has to be larger than 0.");
            }
            thumbnailWidth = width;
            return this;
        }

        /**
         * Configure the thumbnail height.
         */
        @NonNull
        public Builder setThumbnailHeight(@IntRange(from = 1) int height) {
            // Same rule as the width: only values of 1 or more are stored.
            if (height <= 0) {
                throw new IllegalArgumentException("Thumbnail height has to be larger than 0.");
            }
            thumbnailHeight = height;
            return this;
        }

        /**
         * Configure the thumbnail's border color.
         */
        @NonNull
        public Builder setThumbnailBorderColor(@ColorInt int color) {
            // Stored unchecked and returned for chaining.
            thumbnailBorderColor = color;
            return this;
        }

        @NonNull
        public ThumbnailBarThemeConfiguration build() {
            // Copies the current, already validated values into a new immutable instance.
            return new AutoParcel_ThumbnailBarThemeConfiguration(backgroundColor, thumbnailWidth, thumbnailHeight,
                    thumbnailBorderColor);
        }
    }

}
