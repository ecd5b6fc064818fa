/*
 * Render request that also carries a native document editor. Its constructor passes every shared
 * render setting to RenderRequest unchanged and only stores the editor itself. The nested builder
 * fixes the editor, document and page when it is created, and its setters forward to
 * RenderRequest.Builder, most of them returning this builder for chaining.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeDocumentEditor;

import java.util.ArrayList;

public final class DocumentEditorRequest extends RenderRequest {

    @NonNull
    public final NativeDocumentEditor editor;

    /**
     * Arguments go to RenderRequest in the same order as its constructor; the editor is the only
     * value kept here.
     */
    public DocumentEditorRequest(@NonNull DocumentInternal internalDocument, int pageIndex, int rotation, @Nullable Bitmap reusableBitmap, int width, int height, @ColorInt int backgroundColor, boolean drawAnnotations, boolean drawForms, @Nullable ArrayList<Integer> hiddenAnnotations, boolean toGrayscale, boolean invertColors, @NonNull NativeDocumentEditor editor) {
        super(internalDocument, pageIndex, rotation, reusableBitmap, width, height, backgroundColor, drawAnnotations, drawForms, hiddenAnnotations, toGrayscale, invertColors);
        this.editor = editor;
    }

    /**
     * The overrides exist only to give chained calls this builder's type; every value is still
     * stored by the base builder.
     */
    public static final class DocumentEditorRequestBuilder extends RenderRequest.Builder<DocumentEditorRequest> {

        @NonNull
        public final NativeDocumentEditor editor;

        /**
         * The editor is final, so one builder always targets the same editor for every request it
         * configures.
         */
        public DocumentEditorRequestBuilder(@NonNull final DocumentInternal internalDocument, int pageIndex, @NonNull final NativeDocumentEditor editor) {
            super(internalDocument, pageIndex);
            this.editor = editor;
        }

        /** Sets the rotation value to 10. */
        public DocumentEditorRequestBuilder setDefaultRotation() {
            // Calls the base setter directly, so this default is not routed through the
            // setRotation override below.
            super.setRotation(10);
            return this;
        }

        @Override
        public Builder setRotation(final int rotation) {
            super.setRotation(rotation);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setReusableBitmap(@Nullable final Bitmap bitmap) {
            super.setReusableBitmap(bitmap);
            return this;
        }

        /**
         * Width and height are annotated as non-negative and passed through without checks here.
         */
        @Override
        public DocumentEditorRequestBuilder setWidth(@IntRange(from = 0) final int width) {
            super.setWidth(width);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setHeight(@IntRange(from = 0) final int height) {
            super.setHeight(height);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setBackgroundColor(@ColorInt final int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setDrawAnnotations(final boolean drawAnnotations) {
            super.setDrawAnnotations(drawAnnotations);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setDrawForms(final boolean drawForms) {
            super.setDrawForms(drawForms);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setToGrayscale(final boolean toGrayscale) {
            super.setToGrayscale(toGrayscale);
            return this;
        }

        @Override
        public DocumentEditorRequestBuilder setInverted(final boolean invertColors) {
            super.setInverted(invertColors);
            return this;
        }

        @Override
        public Builder setHiddenAnnotationIds(@Nullable final ArrayList hiddenAnnotationIds) {
            super.setHiddenAnnotationIds(hiddenAnnotationIds);
            return this;
        }
    }
}
