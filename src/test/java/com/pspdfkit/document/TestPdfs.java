/*
 * Writes a fixed PDF with PDFBox that the tests load and then check against known values. create
 * builds everything in one open document, in this order: page content, the note on the second
 * page, page labels, the outline, document information and, when asked, protection. Only then does
 * it save to the given file and close the document. The item helper builds the outline entries
 * that jump to a page, so each of them fits its whole page in view.
 */
package com.pspdfkit.document;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDPageLabelRange;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Makes the test PDF: three Letter pages of text ("Page N: ..."; page 3 also says "needle"),
 * a red box at (100, 100)-(300, 200) on page 1, labels i, ii, P-1, an outline (Chapter 1 >
 * Section 1.1, Chapter 2, Website), a note with the contents "needle note" on page 2, and
 * metadata; optionally encrypted with the user password "secret".
 */
public final class TestPdfs {
    /**
     * Fixed creation time written into the document information so tests can compare it exactly.
     * It is a public mutable Calendar, so changing it alters every document made afterwards.
     */
    public static final Calendar CREATED = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30, 0);

    static {
        // Set after the fields are given, so the hour and minute above are taken as UTC.
        CREATED.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns the same file it was given, once saved. try-with-resources closes the document even
     * when a step throws, and any IOException reaches the caller.
     */
    public static File create(File file, boolean encrypted) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            // Each page gets its own content stream, closed before the next page is made. Index 2,
            // the third page, gets the other second line, and index 0 gets the filled box.
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.beginText();
                    content.setFont(font, 14);
                    // Text starts 72 points from the left and 700 points up from the bottom edge.
                    // The next offset is relative to that start, so the second line sits 20 points
                    // lower.
                    content.newLineAtOffset(72, 700);
                    content.showText("Page " + (i + 1) + ": The quick brown fox");
                    content.newLineAtOffset(0, -20);
                    content.showText(i == 2 ? "finds the needle" : "jumps over the lazy dog");
                    content.endText();
                    if (i == 0) {
                        // The fill colour is set after endText. addRect takes the origin, then
                        // width and height, so 200 by 100 from (100, 100) puts the far corner at
                        // (300, 200).
                        content.setNonStrokingColor(1f, 0f, 0f);
                        content.addRect(100, 100, 200, 100);
                        content.fill();
                    }
                }
            }
            PDAnnotationText note = new PDAnnotationText();
            // A 20 by 20 point box starting at (400, 400), attached to index 1, the second page.
            note.setRectangle(new PDRectangle(400, 400, 20, 20));
            note.setContents("needle note");
            pdf.getPage(1).getAnnotations().add(note);

            // Ranges start at page indexes 0 and 2. The lower roman range covers indexes 0 and 1,
            // and the decimal range numbers from its own start, so index 2 reads P-1.
            PDPageLabels labels = new PDPageLabels(pdf);
            PDPageLabelRange roman = new PDPageLabelRange();
            roman.setStyle(PDPageLabelRange.STYLE_ROMAN_LOWER);
            labels.setLabelItem(0, roman);
            PDPageLabelRange numbered = new PDPageLabelRange();
            numbered.setStyle(PDPageLabelRange.STYLE_DECIMAL);
            numbered.setPrefix("P-");
            labels.setLabelItem(2, numbered);
            pdf.getDocumentCatalog().setPageLabels(labels);

            PDDocumentOutline outline = new PDDocumentOutline();
            // The outline is attached to the catalog before items are added. Items are appended in
            // order, and the returned chapter1 is the parent of the section entry.
            pdf.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem chapter1 = item(outline, "Chapter 1", pdf.getPage(0));
            item(chapter1, "Section 1.1", pdf.getPage(1));
            item(outline, "Chapter 2", pdf.getPage(2));
            // This entry carries a URI action instead of a page destination, so it is built here
            // rather than through item.
            PDOutlineItem website = new PDOutlineItem();
            website.setTitle("Website");
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.com/");
            website.setAction(uri);
            outline.addLast(website);

            PDDocumentInformation info = pdf.getDocumentInformation();
            info.setTitle("Test Document");
            info.setAuthor("Tester");
            info.setCreationDate(CREATED);

            if (encrypted) {
                // The owner password is "owner", and a default AccessPermission grants every
                // permission. The 128-bit key length is set before protect, and protect runs
                // before save so the written file is encrypted.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "secret", new AccessPermission());
                policy.setEncryptionKeyLength(128);
                pdf.protect(policy);
            }
            pdf.save(file);
        }
        return file;
    }

    /**
     * Creates an item whose destination fits the whole given page and appends it as the last child
     * of parent. It is returned so it can take children of its own.
     */
    private static PDOutlineItem item(org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode parent, String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        item.setDestination(destination);
        parent.addLast(item);
        return item;
    }
}
