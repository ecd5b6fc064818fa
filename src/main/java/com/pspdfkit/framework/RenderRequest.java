package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Base class for page rendering requests.
 */
public abstract class RenderRequest {

    /**
     * Builder utility used to build {@link RenderRequest} instances.
     */
    public abstract static class Builder<T extends RenderRequest> {

        //Required parameters
        @NonNull public final DocumentInternal handle;
        @IntRange(from = 0) public final int pageIndex;
        // Optional parameters
        public int rotation = 3;
        /**
         * Must match width and height exactly, or rendering throws.
         */
        @Nullable public Bitmap reusableBitmap = null;
        /**
         * Zero is allowed only with a reusable bitmap; otherwise rendering throws.
         */
        @IntRange(from = 0) public int width = 0;
        @IntRange(from = 0) public int height = 0;
        /**
         * Any alpha below 255 makes the rendered bitmap transparent.
         */
        @ColorInt public int backgroundColor = Color.WHITE;
        public boolean drawAnnotations = false;
        public boolean drawForms = false;
        @Nullable public ArrayList<Integer> hiddenAnnotationIds = null;
        public boolean toGrayscale = false;
        public boolean invertColors = false;

        public Builder(@NonNull final DocumentInternal handle, @IntRange(from = 0) final int pageIndex) {
            this.handle = handle;
            this.pageIndex = pageIndex;
        }

        /**
         * Value passed to the document to pick the rendering scheduler.
         */
        public Builder setRotation(final int rotation) {
            this.rotation = rotation;
            return this;
        }

        /** If provided, this bitmap will be used as output for renderer to prevent reallocation (must be same as width and height). */
        public Builder setReusableBitmap(@Nullable final Bitmap reusableBitmap) {
            this.reusableBitmap = reusableBitmap;
            return this;
        }

        /** Width of result object. */
        public Builder setWidth(@IntRange(from = 0) final int width) {
            this.width = width;
            return this;
        }

        /** Height of result object. */
        public Builder setHeight(@IntRange(from = 0) final int height) {
            this.height = height;
            return this;
        }

        /** Background color of result object. */
        public Builder setBackgroundColor(@ColorInt final int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** True if renderer should draw annotations in result object. */
        public Builder setDrawAnnotations(final boolean drawAnnotations) {
            this.drawAnnotations = drawAnnotations;
            return this;
        }

        /** True if renderer should draw forms in result object. */
        public Builder setDrawForms(final boolean drawForms) {
            this.drawForms = drawForms;
            return this;
        }

        /** If provided renderer will not draw annotations with listed identifiers. */
        public Builder setHiddenAnnotationIds(@Nullable final ArrayList<Integer> hiddenAnnotationIds) {
            this.hiddenAnnotationIds = hiddenAnnotationIds;
            return this;
        }

        /** True if renderer should draw the page in shades of gray. */
        public Builder setToGrayscale(final boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        /** True if renderer should invert the page colors. */
        public Builder setInverted(final boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

    }

    @NonNull public final DocumentInternal handle;
    @IntRange(from = 0) public final int pageIndex;
    public final int rotation;
    @Nullable public final Bitmap reusableBitmap;
    @IntRange(from = 0) public final int width;
    @IntRange(from = 0) public final int height;
    @ColorInt public final int backgroundColor;
    public final boolean drawAnnotations;
    public final boolean drawForms;
    @Nullable public final ArrayList<Integer> hiddenAnnotationIds;
    public final boolean toGrayscale;
    public final boolean invertColors;

    /**
     * Values are copied from a Builder subclass; the hidden id list is kept as the same reference.
     */
    RenderRequest(@NonNull final DocumentInternal handle, @IntRange(from = 0) final int pageIndex, final int rotation,
                  @Nullable final Bitmap reusableBitmap, @IntRange(from = 0) final int width, @IntRange(from = 0) final int height,
                  @ColorInt final int backgroundColor, final boolean drawAnnotations,
                  final boolean drawForms, @Nullable final ArrayList<Integer> hiddenAnnotationIds,
                  final boolean toGrayscale, final boolean invertColors) {
        this.handle = handle;
        this.pageIndex = pageIndex;
        this.rotation = rotation;
        this.reusableBitmap = reusableBitmap;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.drawAnnotations = drawAnnotations;
        this.drawForms = drawForms;
        this.hiddenAnnotationIds = hiddenAnnotationIds;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
    }
}
