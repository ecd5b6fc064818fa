package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

/**
 * Stand-in for the native document editor session: the pages of the document it edits (count,
 * size as shown, rendering).
 */
public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;

    public NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    public void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        document.getPage(pageIndex).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    /** The page's size as shown: its crop box, turned by the page's rotation. */
    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        NativePage page = document.getPage(pageIndex);
        android.graphics.RectF box = page.getBox(NativePDFBoxType.CROP_BOX);
        if (box == null) {
            box = page.getBox(NativePDFBoxType.MEDIA_BOX);
        }
        float width = Math.abs(box.width());
        float height = Math.abs(box.height());
        return page.getRotation() % 180 != 0 ? new Size(height, width) : new Size(width, height);
    }
}
