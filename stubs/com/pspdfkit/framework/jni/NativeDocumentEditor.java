package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.processor.PagePattern;
import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * Stand-in for the native document editor session: renders the pages of the document it edits
 * (count, size as shown), inserts new pages, and writes it, whole or only some of its pages, to a
 * file (PDFBox does the work). The session's pages are the document's until a page is inserted;
 * from then on the session edits a copy, and the document stays as it was.
 */
public final class NativeDocumentEditor {
    /** 5 and 7 mm in PDF points, the pattern spacings. */
    private static final float MM_5 = 5 * 72 / 25.4f;
    private static final float MM_7 = 7 * 72 / 25.4f;
    @NonNull private volatile NativeDocument document;
    private boolean copied;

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

    /**
     * Inserts a page before the page at the index (at the end for the page count): of the
     * configuration's size and rotation, filled with its background colour and drawn with its pattern.
     */
    public synchronized void insertPage(int pageIndex, @NonNull NativeNewPageConfiguration configuration) {
        try {
            if (!copied) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                document.save(new BytesSink(bytes), false, null);
                document = NativeDocument.open(bytes.toByteArray(), null);
                copied = true;
            }
            synchronized (document) {
                PDDocument pdf = document.sources.get(0);
                Size size = configuration.getPageSize();
                PDPage page = new PDPage(new PDRectangle(size.width, size.height));
                page.setRotation(configuration.getRotation());
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    int color = configuration.getBackgroundColor();
                    content.setNonStrokingColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
                    content.addRect(0, 0, size.width, size.height);
                    content.fill();
                    drawPattern(content, configuration.getPagePattern(), size);
                }
                if (pageIndex < pdf.getNumberOfPages()) {
                    pdf.getPages().insertBefore(page, pdf.getPage(pageIndex));
                } else {
                    pdf.addPage(page);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("The page could not be inserted", e);
        }
    }

    /** Grey dots or squares 5 mm apart, or lines 5 or 7 mm apart; nothing on a blank page. */
    private static void drawPattern(@NonNull PDPageContentStream content, @NonNull PagePattern pattern, @NonNull Size size) throws IOException {
        float step = pattern == PagePattern.LINES_7MM ? MM_7 : MM_5;
        content.setStrokingColor(0.75f, 0.75f, 0.75f);
        content.setNonStrokingColor(0.6f, 0.6f, 0.6f);
        content.setLineWidth(0.5f);
        for (float y = step; pattern != PagePattern.BLANK && y < size.height; y += step) {
            if (pattern == PagePattern.DOTS_5MM) {
                for (float x = step; x < size.width; x += step) {
                    content.addRect(x - 0.75f, y - 0.75f, 1.5f, 1.5f);
                }
                content.fill();
            } else {
                content.moveTo(0, y);
                content.lineTo(size.width, y);
            }
        }
        for (float x = step; pattern == PagePattern.GRID_5MM && x < size.width; x += step) {
            content.moveTo(x, 0);
            content.lineTo(x, size.height);
        }
        if (pattern != PagePattern.BLANK && pattern != PagePattern.DOTS_5MM) {
            content.stroke();
        }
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
