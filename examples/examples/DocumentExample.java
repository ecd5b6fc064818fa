package examples;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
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
 * outline and the hits of -Dexample.search, and writes page 1 as PNG (-Dexample.png, default
 * target/page1.png).
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.DocumentExample -Dexample.pdf=PATH -Dexample.search=TERM
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentExample {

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
        File file = new File(System.getProperty("example.pdf", ""));
        PSPDFDocument document = PSPDFKit.openDocument(context, Uri.fromFile(file.getAbsoluteFile()), System.getProperty("example.password"));

        System.out.println("Pages: " + document.getPageCount());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < document.getPageCount(); i++) {
            labels.append(i == 0 ? "" : ", ").append(document.getPageLabel(i, true));
        }
        System.out.println("Page labels: " + labels);
        System.out.println("Text of page 1:\n  " + document.getPageText(0).replace("\n", "\n  "));
        System.out.println("Metadata:");
        for (Map.Entry<String, String> entry : new TreeMap<>(document.getMetadata().getMetadata()).entrySet()) {
            System.out.println("  " + entry.getKey() + ": " + entry.getValue());
        }
        System.out.println("Outline:");
        printOutline(document.getOutline(), "  ");

        String term = System.getProperty("example.search");
        if (term != null) {
            List<PSPDFSearchResult> hits = new PSPDFTextSearch(context, document).performSearch(term);
            System.out.println("Search \"" + term + "\": " + hits.size() + " hits");
            for (PSPDFSearchResult hit : hits) {
                System.out.println("  page " + document.getPageLabel(hit.pageIndex, true) + (hit.annotation != null ? " (annotation)" : "")
                        + ": " + (hit.snippet != null ? hit.snippet.text : hit.textBlock.text));
            }
        }

        Size size = document.getPageSize(0);
        Bitmap page = document.renderPageToBitmap(context, 0, Math.round(size.width), Math.round(size.height));
        File png = new File(System.getProperty("example.png", "target/page1.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page 1 rendered to " + png.getPath() + " (" + page.getWidth() + "x" + page.getHeight() + ")");
    }

    private static void printOutline(List<OutlineElement> elements, String indent) {
        for (OutlineElement element : elements) {
            Action action = element.getAction();
            String target = action instanceof GoToAction ? "page " + element.getPageLabel()
                    : action instanceof URIAction ? ((URIAction) action).getUri() : "-";
            System.out.println(indent + element.getTitle() + " -> " + target);
            printOutline(element.getChildren(), indent + "  ");
        }
    }
}
