/*
 * Reads one PDF under Robolectric, prints what the document API reports about it, then renders its
 * first page to a PNG file. main runs the single JUnit test through JUnitCore so that the
 * Robolectric runner provides the Android application that run needs. run opens the document once,
 * and every later step reads that same PSPDFDocument. Outline and annotation lines are built by
 * the recursive printOutline and by describe. Page indexes are zero-based throughout, while the
 * output shows page labels.
 */
package examples;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import android.graphics.RectF;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.search.PSPDFTextSearch;
import com.pspdfkit.utils.Size;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The document library's example, run under Robolectric: opens the PDF given by -Dexample.pdf
 * (password: -Dexample.password), prints its page count, page labels, page 1's text, metadata,
 * outline, the hits of -Dexample.search and each page's annotations (with -Dexample.add=true it also
 * tries to add a note, which the licence refuses), and writes page 1 as PNG (-Dexample.png, default
 * target/page1.png).
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.DocumentExample -Dexample.pdf=PATH -Dexample.search=TERM
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentExample {

    /**
     * Prints the stack trace of each failed test and exits with 0 only when every test passed, so
     * a shell or build can check the result.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(DocumentExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // PDFBox notes each standard font it substitutes; the example's output leaves that out.
        Logger.getLogger("org.apache.pdfbox").setLevel(Level.SEVERE);
        Context context = RuntimeEnvironment.getApplication();
        // The path is made absolute before Uri.fromFile, so a relative -Dexample.pdf resolves
        // against the working directory.
        File file = new File(System.getProperty("example.pdf", ""));
        // openDocument rethrows an IOException that the loader wrapped as the IOException itself,
        // so a failed open ends the test with that exception. The password is null when the
        // property is unset.
        PSPDFDocument document = PSPDFKit.openDocument(context, Uri.fromFile(file.getAbsoluteFile()), System.getProperty("example.password"));

        System.out.println("Pages: " + document.getPageCount());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < document.getPageCount(); i++) {
            // The comma separator is skipped only before index 0, so three pages print as label0,
            // label1, label2.
            labels.append(i == 0 ? "" : ", ").append(document.getPageLabel(i, true));
        }
        System.out.println("Page labels: " + labels);
        // Each newline is followed by two spaces, so every line of the page text is indented like
        // the other sections.
        System.out.println("Text of page 1:\n  " + document.getPageText(0).replace("\n", "\n  "));
        System.out.println("Metadata:");
        // Copying into a TreeMap sorts the metadata by key, so the order does not depend on the
        // map the document returns.
        for (Map.Entry<String, String> entry : new TreeMap<>(document.getMetadata().getMetadata()).entrySet()) {
            System.out.println("  " + entry.getKey() + ": " + entry.getValue());
        }
        System.out.println("Outline:");
        printOutline(document.getOutline(), "  ");

        String term = System.getProperty("example.search");
        // The search runs only when the term property is set.
        if (term != null) {
            List<PSPDFSearchResult> hits = new PSPDFTextSearch(context, document).performSearch(term);
            System.out.println("Search \"" + term + "\": " + hits.size() + " hits");
            for (PSPDFSearchResult hit : hits) {
                // A hit prints its snippet when it has one, otherwise its text block, and it is
                // marked when it lies in an annotation.
                System.out.println("  page " + document.getPageLabel(hit.pageIndex, true) + (hit.annotation != null ? " (annotation)" : "")
                        + ": " + (hit.snippet != null ? hit.snippet.text : hit.textBlock.text));
            }
        }

        System.out.println("Annotations:");
        for (int page = 0; page < document.getPageCount(); page++) {
            System.out.println("  Page " + document.getPageLabel(page, true) + ":");
            // The provider reads each page's annotations once and caches them, and each call
            // returns a new list.
            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                System.out.println("    " + describe(annotation));
            }
        }

        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("example.add")) {
            // The arguments are left 50, top 80, right 70, bottom 60. In PDF coordinates the top
            // lies above the bottom, so this is a 20 by 20 box.
            RectF box = new RectF(50, 80, 70, 60);
            try {
                // addAnnotationToPage writes the properties before engine.addAnnotation. If that
                // write is refused, the note is not added and the catch lets the run go on to
                // rendering.
                document.getAnnotationProvider().addAnnotationToPage(new NoteAnnotation(0, box, "Added by the example", "Note"));
                System.out.println("Added a note to page 1.");
            } catch (PSPDFInvalidLicenseException e) {
                System.out.println("Adding a note to page 1 was refused: " + e.getMessage());
            }
        }

        Size size = document.getPageSize(0);
        // The page size is in PDF points, rounded to whole pixels: 595.3 by 841.9 gives a 595 by
        // 842 bitmap.
        Bitmap page = document.renderPageToBitmap(context, 0, Math.round(size.width), Math.round(size.height));
        File png = new File(System.getProperty("example.png", "target/page1.png"));
        // FileOutputStream does not create missing directories. The try block closes the stream
        // even when compressing fails.
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page 1 rendered to " + png.getPath() + " (" + page.getWidth() + "x" + page.getHeight() + ")");
    }

    /**
     * Walks the outline depth first, printing each element before its children, which get two more
     * spaces of indent. A GoToAction shows the element's page label, a URIAction its URI, and any
     * other or absent action shows "-".
     */
    private static void printOutline(List<OutlineElement> elements, String indent) {
        for (OutlineElement element : elements) {
            Action action = element.getAction();
            String target = action instanceof GoToAction ? "page " + element.getPageLabel()
                    : action instanceof URIAction ? ((URIAction) action).getUri() : "-";
            System.out.println(indent + element.getTitle() + " -> " + target);
            printOutline(element.getChildren(), indent + "  ");
        }
    }

    /**
     * Builds one line per annotation from its type, object number, box and colour. Then at most
     * one type-specific part is added, from the first matching branch, followed by contents,
     * creator and creation date for those that are not null.
     */
    private static String describe(Annotation annotation) {
        RectF box = annotation.getBoundingBox();
        StringBuilder text = new StringBuilder(annotation.getType().toString())
                .append(String.format(" #%d [%.0f, %.0f, %.0f, %.0f] colour #%08X", annotation.getObjectNumber(), box.left, box.bottom, box.right, box.top, annotation.getColor()));
        if (annotation instanceof InkAnnotation) {
            text.append(", ").append(((InkAnnotation) annotation).getLines().size()).append(" line(s) of width ").append(((InkAnnotation) annotation).getLineWidth());
        } else if (annotation instanceof TextMarkupAnnotation) {
            text.append(", rects ").append(((TextMarkupAnnotation) annotation).getRects());
        } else if (annotation instanceof FreeTextAnnotation) {
            text.append(String.format(", text %.0f pt colour #%08X", ((FreeTextAnnotation) annotation).getTextSize(), ((FreeTextAnnotation) annotation).getTextColor()));
        } else if (annotation instanceof NoteAnnotation) {
            text.append(", icon ").append(((NoteAnnotation) annotation).getIconName());
        } else if (annotation instanceof StampAnnotation) {
            text.append(", stamp ").append(annotation.getSubject());
        } else if (annotation instanceof LinkAnnotation && ((LinkAnnotation) annotation).getAction() instanceof URIAction) {
            text.append(", link to ").append(((URIAction) ((LinkAnnotation) annotation).getAction()).getUri());
        }
        if (annotation.getContents() != null) {
            text.append(", contents \"").append(annotation.getContents()).append('"');
        }
        if (annotation.getCreator() != null) {
            text.append(", by ").append(annotation.getCreator());
        }
        if (annotation.getCreatedDate() != null) {
            text.append(", created ").append(annotation.getCreatedDate());
        }
        return text.toString();
    }
}
