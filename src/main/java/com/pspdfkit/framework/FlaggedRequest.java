package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * A render request carrying an additional flag.
 */
public final class FlaggedRequest extends RenderRequest {

    /**
     * Set once at construction; the builder supplies true unless told otherwise.
     */
    public final boolean enabled;

    /**
     * Package-private, so other packages create these requests only through FlaggedRequestBuilder.
     */
    FlaggedRequest(@NonNull DocumentInternal handle, int pageIndex, int rotation,
                   @Nullable Bitmap reusableBitmap, int width, int height, @ColorInt int backgroundColor, boolean drawAnnotations,
                   boolean drawForms, @Nullable ArrayList<Integer> hiddenAnnotationIds, boolean toGrayscale, boolean invertColors, boolean enabled) {

        super(handle, pageIndex, rotation, reusableBitmap, width, height,
                backgroundColor, drawAnnotations, drawForms, hiddenAnnotationIds, toGrayscale, invertColors);

        this.enabled = enabled;
    }

    public static final class FlaggedRequestBuilder extends RenderRequest.Builder<FlaggedRequest> {

        /** Defaults to true. */
        public boolean enabled;

        /**
         * Create requests using a builder to allow setup the request more easily.
         *
         * @param handle Document handle to use for the render request.
         * @param pageIndex Page index to use for the render request.
         */
        public FlaggedRequestBuilder(@NonNull final DocumentInternal handle, @IntRange(from = 0) final int pageIndex) {
            super(handle, pageIndex);
            // Without this line the field would start as false, the Java default for a boolean.
            this.enabled = true;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setRotation(int).
         */
        @Override
        public FlaggedRequestBuilder setRotation(final int rotation) {
            super.setRotation(rotation);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setReusableBitmap(Bitmap).
         */
        @Override
        public FlaggedRequestBuilder setReusableBitmap(@Nullable final Bitmap bitmap) {
            super.setReusableBitmap(bitmap);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setWidth(int).
         */
        @Override
        public FlaggedRequestBuilder setWidth(@IntRange(from = 0) final int width) {
            super.setWidth(width);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setHeight(int).
         */
        @Override
        public FlaggedRequestBuilder setHeight(@IntRange(from = 0) final int height) {
            super.setHeight(height);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setBackgroundColor(int).
         */
        @Override
        public FlaggedRequestBuilder setBackgroundColor(@ColorInt final int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setDrawAnnotations(boolean).
         */
        @Override
        public FlaggedRequestBuilder setDrawAnnotations(final boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setDrawForms(boolean).
         */
        @Override
        public FlaggedRequestBuilder setDrawForms(final boolean drawForms) {
            super.setDrawForms(drawForms);
            return this;
        }

        /**
         * Overridden to return this builder's own type.
         *
         * @see RenderRequest.Builder#setHiddenAnnotationIds(ArrayList).
         */
        @Override
        public FlaggedRequestBuilder setHiddenAnnotationIds(@Nullable ArrayList hiddenAnnotationIds) {
            super.setHiddenAnnotationIds(hiddenAnnotationIds);
            return this;
        }

        @Override
        public FlaggedRequestBuilder setToGrayscale(final boolean toGrayscale) {
            super.setToGrayscale(toGrayscale);
            return this;
        }

        @Override
        public FlaggedRequestBuilder setInverted(final boolean invertColors) {
            super.setInverted(invertColors);
            return this;
        }

        /** @return a new {@link FlaggedRequest} based on this builder. */
        @NonNull
        public FlaggedRequest build() {
            // Copies the builder's current values, so later changes to the builder do not affect a
            // request already built.
            return new FlaggedRequest(handle, pageIndex, rotation,
                    reusableBitmap, width, height, backgroundColor, drawAnnotations, drawForms, hiddenAnnotationIds, toGrayscale, invertColors, enabled);
        }
    }
}
