package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * Stand-in for the native document editor session: renders the pages of the document it edits
 * (count, size as shown), and writes it, whole or only some of its pages, to a file (PDFBox does the work).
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

    /** Writes the document to the path; false if it could not be written. */
    public boolean writeToFilePath(@NonNull String path, @Nullable NativeDocumentSaveOptions options) {
        return exportPagesToFilePath(null, path, options);
    }

    /** Writes only the given pages (all when null) of the document to the path, in full. */
    public boolean exportPagesToFilePath(@Nullable Set<Integer> pages, @NonNull String path, @Nullable NativeDocumentSaveOptions options) {
        NativeDocumentSecurityOptions security = options == null ? null : options.securityOptions;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (!document.save(new BytesSink(bytes), false, null)) {
                return false;
            }
            NativeDocument copy = NativeDocument.open(bytes.toByteArray(), null);
            for (int page = copy.getPageCount() - 1; page >= 0; page--) {
                if (pages != null && !pages.contains(page)) {
                    copy.sources.get(0).removePage(page);
                }
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                return copy.save(new BytesSink(out), false, security);
            } finally {
                copy.sources.get(0).close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static final class BytesSink extends NativeDataSink {
        private final OutputStream out;

        BytesSink(OutputStream out) {
            this.out = out;
        }

        @Override
        public boolean writeData(@NonNull byte[] data) {
            try {
                out.write(data);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean finish() {
            return true;
        }
    }
}
