package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Render request that also carries a page area.
 */
public final class CropRequest extends RenderRequest {

    /** Area left. */
    @IntRange(from = 0)
    public final int left;

    /** Area right. */
    @IntRange(from = 0)
    public final int right;

    /** Area top. */
    @IntRange(from = 0)
    public final int top;

    /** Area bottom. */
    @IntRange(from = 0)
    public final int bottom;

    /**
     * Package-private; takes the edges in left, top, right, bottom order, which differs from the
     * order the fields are declared in.
     */
    CropRequest(@NonNull DocumentInternal handle, int pageIndex, int rotation,
                @Nullable Bitmap reusableBitmap, int width, int height, @ColorInt int backgroundColor, boolean drawAnnotations, boolean drawForms,
                @Nullable ArrayList<Integer> hiddenAnnotationIds, boolean toGrayscale, boolean invertColors,
                @IntRange(from = 0) final int left,
                @IntRange(from = 0) final int top,
                @IntRange(from = 0) final int right, @IntRange(from = 0) final int bottom) {

        super(handle, pageIndex, rotation, reusableBitmap, width, height, backgroundColor, drawAnnotations, drawForms, hiddenAnnotationIds, toGrayscale, invertColors);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Builder for crop requests; the four area edges are public fields with no setters, so callers
     * assign them directly before build().
     */
    public static final class CropRequestBuilder extends Builder<CropRequest> {

        /** Area left. */
        @IntRange(from = 0)
        public int left;

        /** Area right. */
        @IntRange(from = 0)
        public int right;

        /** Area top. */
        @IntRange(from = 0)
        public int top;

        /** Area bottom. */
        @IntRange(from = 0)
        public int bottom;

        /**
         * Create requests using a builder to allow setup the request more easily.
         *
         * @param handle Document handle to use for the render request.
         * @param pageIndex Page index to use for the render request.
         */
        public CropRequestBuilder(@NonNull DocumentInternal handle, int pageIndex) {
            // The area edges are left at zero, the Java int default, until they are assigned.
            super(handle, pageIndex);
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setRotation(int).
         */
        @Override
        public CropRequestBuilder setRotation(final int rotation) {
            super.setRotation(rotation);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setReusableBitmap(Bitmap).
         */
        @Override
        public CropRequestBuilder setReusableBitmap(@Nullable final Bitmap bitmap) {
            super.setReusableBitmap(bitmap);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setWidth(int).
         */
        @Override
        public CropRequestBuilder setWidth(@IntRange(from = 0) final int width) {
            super.setWidth(width);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setHeight(int).
         */
        @Override
        public CropRequestBuilder setHeight(@IntRange(from = 0) final int height) {
            super.setHeight(height);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setBackgroundColor(int).
         */
        @Override
        public CropRequestBuilder setBackgroundColor(@ColorInt final int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setDrawAnnotations(boolean).
         */
        @Override
        public CropRequestBuilder setDrawAnnotations(final boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setDrawForms(boolean).
         */
        @Override
        public CropRequestBuilder setDrawForms(final boolean drawForms) {
            super.setDrawForms(drawForms);
            return this;
        }

        @Override
        public CropRequestBuilder setToGrayscale(final boolean toGrayscale) {
            super.setToGrayscale(toGrayscale);
            return this;
        }

        @Override
        public CropRequestBuilder setInverted(final boolean invertColors) {
            super.setInverted(invertColors);
            return this;
        }

        /** @return a new {@link CropRequest} based on this builder. */
        @NonNull
        public CropRequest build() {
            // Passes the edges as left, top, right, bottom to match the constructor; swapping any
            // of them would produce a different area.
            return new CropRequest(handle, pageIndex, rotation, reusableBitmap, width, height, backgroundColor,
                    drawAnnotations, drawForms, hiddenAnnotationIds, toGrayscale, invertColors, left, top, right, bottom);
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see Builder#setHiddenAnnotationIds(ArrayList).
         */
        @Override
        public CropRequestBuilder setHiddenAnnotationIds(@Nullable ArrayList hiddenAnnotationIds) {
            super.setHiddenAnnotationIds(hiddenAnnotationIds);
            return this;
        }
    }
}
