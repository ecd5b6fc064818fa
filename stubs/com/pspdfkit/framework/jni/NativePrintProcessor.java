package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native engine's print generator: renders each page to print (pages outside the
 * document are left out) at the configured density, in grey when monochrome, and writes a PDF with
 * one page of the paper size per printed page, the rendition scaled to fit and centred. PDFBox
 * renders and writes. The delegate hears of each page, may cancel between pages, and of errors.
 */
public final class NativePrintProcessor {

    private NativePrintProcessor() {
    }

    /**
     * Runs on the calling thread and returns only once the PDF has been handed to the sink, the
     * run was cancelled or an error was reported. The configuration's preview flag and cache are
     * never read.
     */
    public static void asyncGenerateToDataSink(@NonNull NativePrintConfiguration configuration, @NonNull NativeProcessorDelegate delegate,
                                               @NonNull NativeDataSink sink) {
        NativeDocument document = configuration.document;
        try (PDDocument output = new PDDocument()) {
            int pageCount = document.getPageCount();
            int total = (int) configuration.pages.stream().filter(page -> page >= 0 && page < pageCount).count();
            int done = 0;
            for (int pageIndex : configuration.pages) {
                if (pageIndex < 0 || pageIndex >= pageCount) {
                    continue;
                }
                if (delegate.isCanceled()) {
                    delegate.completion(true, null);
                    return;
                }
                BufferedImage image;
                synchronized (document) {
                    image = new PDFRenderer(document.sourceOf(pageIndex)).renderImage(document.indexInSource(pageIndex), configuration.density / 72f,
                            configuration.monochrome ? ImageType.GRAY : ImageType.RGB, RenderDestination.PRINT);
                }
                PDRectangle media = new PDRectangle(configuration.mediaWidth, configuration.mediaHeight);
                PDPage page = new PDPage(media);
                output.addPage(page);
                PDImageXObject picture = LosslessFactory.createFromImage(output, image);
                float scale = Math.min(media.getWidth() / image.getWidth(), media.getHeight() / image.getHeight());
                float width = image.getWidth() * scale;
                float height = image.getHeight() * scale;
                try (PDPageContentStream content = new PDPageContentStream(output, page)) {
                    content.drawImage(picture, (media.getWidth() - width) / 2, (media.getHeight() - height) / 2, width, height);
                }
                delegate.progress(++done, total);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output.save(bytes);
            if (!sink.writeData(bytes.toByteArray()) || !sink.finish()) {
                throw new IOException("The print output could not be written.");
            }
            delegate.completion(false, null);
        } catch (IOException e) {
            delegate.error(NativeProcessorErrorType.IO_ERROR, String.valueOf(e.getMessage()));
        }
    }
}
