/*
 * Builds the fixture PDF that the annotation tests open: one Letter page carrying eight
 * annotations made with PDFBox, each given the properties the tests later read back. create fills
 * in every annotation and has PDFBox build its appearance. It then appends each one to the page in
 * a fixed order and saves the page to the given file. The helpers markup, quads and rgb keep the
 * three text markup annotations on matching 200 by 16 point rows and give colours as DeviceRGB
 * components from 0 to 1. CREATED is the one piece of shared state: a calendar in UTC that the
 * tests compare a note's creation date against.
 */
package com.pspdfkit.annotations;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquiggly;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Makes a one-page Letter PDF with PDFBox holding, in this order: a blue ink line (width 3),
 * a yellow highlight, a red strikeout, a green squiggly, a free text "Free text" (18 pt, red), a
 * note "A note" by Alice (icon Comment, half transparent), an "Approved" stamp and a link to
 * https://example.com.
 */
public final class AnnotationPdfs {
    /**
     * Public so the tests can compare a note's creation date with it; the static block sets its
     * zone to UTC when the class loads, before create or any test reads its time.
     */
    public static final Calendar CREATED = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30, 0);

    static {
        CREATED.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns the same file it was given, so a caller can pass a fresh temporary file straight in.
     * The try block closes the PDFBox document after saving, and an IOException from saving
     * reaches the caller.
     */
    public static File create(File file) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            pdf.addPage(page);

            PDAnnotationInk ink = new PDAnnotationInk();
            // One stroke flattened as x, y pairs: (100, 100), (150, 150), (200, 120).
            ink.setInkList(new float[][] {{100, 100, 150, 150, 200, 120}});
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            // The line width travels in the border style; the tests expect 3 back as the ink's
            // line width.
            border.setWidth(3);
            ink.setBorderStyle(border);
            ink.setColor(rgb(0, 0, 1));
            // The box spans x 90 to 210 and y 90 to 160, a 10 point margin around every point of
            // the stroke.
            ink.setRectangle(new PDRectangle(90, 90, 120, 70));

            PDAnnotationHighlight highlight = new PDAnnotationHighlight();
            // For example, the highlight row covers x 72 to 272 and y 700 to 716, and its quad
            // points repeat those edges.
            markup(highlight, 700, rgb(1, 1, 0));
            highlight.setQuadPoints(quads(72, 716, 272, 700));
            PDAnnotationStrikeout strikeout = new PDAnnotationStrikeout();
            markup(strikeout, 650, rgb(1, 0, 0));
            strikeout.setQuadPoints(quads(72, 666, 272, 650));
            PDAnnotationSquiggly squiggly = new PDAnnotationSquiggly();
            markup(squiggly, 600, rgb(0, 1, 0));
            squiggly.setQuadPoints(quads(72, 616, 272, 600));

            PDAnnotationFreeText freeText = new PDAnnotationFreeText();
            freeText.setRectangle(new PDRectangle(300, 500, 200, 40));
            freeText.setContents("Free text");
            // Selects an 18 point font and sets the fill colour to red with the rg operator; the
            // tests read these back as text size and text colour.
            freeText.setDefaultAppearance("/Helv 18 Tf 1 0 0 rg");

            PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(400, 400, 24, 24));
            note.setContents("A note");
            note.setName("Comment");
            note.setTitlePopup("Alice");
            note.setCreationDate(CREATED);
            note.setConstantOpacity(0.5f);
            note.setColor(rgb(1, 0.5f, 0));

            PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
            // The stamp's name is read back by the tests as its subject.
            stamp.setName("Approved");
            stamp.setRectangle(new PDRectangle(300, 300, 210, 70));

            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(72, 200, 100, 20));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.com");
            link.setAction(uri);

            // The list fixes the order in which the annotations are appended, and the tests index
            // them by it, from 0 for the ink to 7 for the link. Each annotation gets its
            // appearance built before it is added.
            for (PDAnnotation annotation : Arrays.asList(ink, highlight, strikeout, squiggly, freeText, note, stamp, link)) {
                annotation.constructAppearances(pdf);
                page.getAnnotations().add(annotation);
            }
            pdf.save(file);
        }
        return file;
    }

    /**
     * Places a single row 200 points wide from x 72 with its bottom edge at the given y, then sets
     * the colour.
     */
    private static void markup(PDAnnotation annotation, float bottom, PDColor color) {
        annotation.setRectangle(new PDRectangle(72, bottom, 200, 16));
        annotation.setColor(color);
    }

    /**
     * Corner order is upper left, upper right, lower left, lower right; quads(72, 716, 272, 700)
     * gives 72,716, 272,716, 72,700, 272,700.
     */
    private static float[] quads(float left, float top, float right, float bottom) {
        return new float[] {left, top, right, top, left, bottom, right, bottom};
    }

    private static PDColor rgb(float r, float g, float b) {
        return new PDColor(new float[] {r, g, b}, PDDeviceRGB.INSTANCE);
    }
}
