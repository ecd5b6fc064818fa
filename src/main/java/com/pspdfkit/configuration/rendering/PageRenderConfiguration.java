/*
 * Holds the settings for one page render and is filled only through its Builder. Callers chain
 * setter calls on a Builder, then build() passes the builder to the private constructor, which
 * copies every builder field into a final field. Builder calls made after build() don't change
 * instances already built.
 */
package com.pspdfkit.configuration.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * How to render a page into a bitmap: a bitmap to reuse, the paper colour, colour filters, the
 * page cache, and an optional region (the full page size and the region's top left corner).
 */
public final class PageRenderConfiguration {
    /**
     * Null when the builder was given no bitmap or was given null.
     */
    @Nullable public final Bitmap reuseBitmap;
    @ColorInt public final int paperColor;
    public final boolean toGrayscale;
    public final boolean invertColors;
    public final boolean useCache;
    /**
     * Becomes true only through Builder.region; otherwise it stays false and all four region
     * fields stay 0.
     */
    public final boolean renderRegion;
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;
    public final int regionX;
    public final int regionY;

    /**
     * Private, so Builder.build is the only way to get an instance.
     */
    private PageRenderConfiguration(Builder b) {
        reuseBitmap = b.reuseBitmap;
        paperColor = b.paperColor;
        toGrayscale = b.toGrayscale;
        invertColors = b.invertColors;
        useCache = b.useCache;
        renderRegion = b.renderRegion;
        regionFullPageWidth = b.regionFullPageWidth;
        regionFullPageHeight = b.regionFullPageHeight;
        regionX = b.regionX;
        regionY = b.regionY;
    }

    public static final class Builder {
        private Bitmap reuseBitmap;
        /**
         * Defaults differ by field: the paper is white and the cache is on unless set otherwise,
         * while toGrayscale, invertColors and renderRegion start false and the bitmap null.
         */
        private int paperColor = Color.WHITE;
        private boolean toGrayscale;
        private boolean invertColors;
        private boolean useCache = true;
        private boolean renderRegion;
        private int regionFullPageWidth;
        private int regionFullPageHeight;
        private int regionX;
        private int regionY;

        public Builder reuseBitmap(@Nullable Bitmap bitmap) {
            reuseBitmap = bitmap;
            return this;
        }

        public Builder paperColor(@ColorInt int color) {
            paperColor = color;
            return this;
        }

        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        public Builder useCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        /** Renders only the region at (x, y) of the page drawn at fullPageWidth x fullPageHeight. */
        public Builder region(int x, int y, int fullPageWidth, int fullPageHeight) {
            // A single call sets the flag and all four region values together. For example,
            // region(100, 200, 2000, 3000) puts the region's top left corner at (100, 200) of the
            // page drawn at 2000 x 3000.
            renderRegion = true;
            regionX = x;
            regionY = y;
            regionFullPageWidth = fullPageWidth;
            regionFullPageHeight = fullPageHeight;
            return this;
        }

        @NonNull
        public PageRenderConfiguration build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several configurations.
            return new PageRenderConfiguration(this);
        }
    }
}
