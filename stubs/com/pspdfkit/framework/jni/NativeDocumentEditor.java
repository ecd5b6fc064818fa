package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/** Stand-in for the native document editor session: renders the pages of the document it edits. */
public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;

    public NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    public void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        document.getPage(pageIndex).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }
}
