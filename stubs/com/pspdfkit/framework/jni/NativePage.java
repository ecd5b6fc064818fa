package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the native PDF engine's page: its boxes, its text parser and rendering into an
 * android Bitmap (PDFBox draws into an AWT image, whose pixels are copied over).
 */
public final class NativePage {
    @NonNull final NativeDocument document;
    final int pageIndex;
    private NativeTextParser textParser;

    NativePage(@NonNull NativeDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @NonNull
    PDPage pdPage() {
        return document.pdPage(pageIndex);
    }

    /** The page's rotation in degrees (0, 90, 180, 270). */
    public int getRotation() {
        synchronized (document) {
            return pdPage().getRotation();
        }
    }

    /** The page box in PDF coordinates as RectF(left, top, right, bottom) with top above bottom; null if the page has no such box. */
    @Nullable
    public RectF getBox(@NonNull NativePDFBoxType type) {
        synchronized (document) {
            PDPage page = pdPage();
            PDRectangle box;
            switch (type) {
                case CROP_BOX: box = page.getCOSObject().containsKey("CropBox") ? page.getCropBox() : null; break;
                case BLEED_BOX: box = page.getCOSObject().containsKey("BleedBox") ? page.getBleedBox() : null; break;
                case TRIM_BOX: box = page.getCOSObject().containsKey("TrimBox") ? page.getTrimBox() : null; break;
                case ART_BOX: box = page.getCOSObject().containsKey("ArtBox") ? page.getArtBox() : null; break;
                default: box = page.getMediaBox();
            }
            return box == null ? null : new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
        }
    }

    @NonNull
    public synchronized NativeTextParser getTextParser() {
        if (textParser == null) {
            textParser = new NativeTextParser(this);
        }
        return textParser;
    }

    /**
     * Renders the page scaled to fullWidth x fullHeight pixels into the bitmap, whose top left
     * corner sits at (x, y) of that full page image.
     */
    public void renderPage(@NonNull Bitmap bitmap, int x, int y, int fullWidth, int fullHeight, @NonNull final NativePageRenderingConfig config) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(new Color(config.backgroundColor, true));
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-x, -y);
        synchronized (document) {
            PDPage page = pdPage();
            PDRectangle crop = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            float pageWidth = turned ? crop.getHeight() : crop.getWidth();
            float pageHeight = turned ? crop.getWidth() : crop.getHeight();
            PDFRenderer renderer = new PDFRenderer(document.sourceOf(pageIndex));
            renderer.setAnnotationsFilter(annotation -> config.shouldDraw(annotation, (int) document.annotationId(annotation)));
            try {
                renderer.renderPageToGraphics(document.indexInSource(pageIndex), graphics, fullWidth / pageWidth, fullHeight / pageHeight, RenderDestination.VIEW);
            } catch (IOException e) {
                throw new IllegalStateException("Page " + pageIndex + " could not be rendered", e);
            } finally {
                graphics.dispose();
            }
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = config.adjust(pixels[i]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Renders the whole page into the bitmap, through the cache: a rendition kept under the key and size is copied instead. */
    public void renderPageWithCache(@NonNull Bitmap bitmap, @NonNull NativePageCache cache, @NonNull String key, @NonNull NativePageRenderingConfig config) {
        String fullKey = key + bitmap.getWidth() + "x" + bitmap.getHeight() + "_" + config.cacheKey();
        int[] pixels = cache.get(fullKey);
        if (pixels == null) {
            renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            cache.put(fullKey, pixels);
        } else {
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
