package examples;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The annotations example, run under Robolectric: lists each page's annotations of the PDF given
 * by -Dexample.pdf (password: -Dexample.password) with their type and main properties; with
 * -Dexample.add=true it also tries to add a note, which the licence refuses.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.AnnotationsExample -Dexample.pdf=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AnnotationsExample.class);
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

        for (int page = 0; page < document.getPageCount(); page++) {
            System.out.println("Page " + document.getPageLabel(page, true) + ":");
            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                System.out.println("  " + describe(annotation));
            }
        }

        if (Boolean.getBoolean("example.add")) {
            RectF box = new RectF(50, 80, 70, 60);
            try {
                document.getAnnotationProvider().addAnnotationToPage(new NoteAnnotation(0, box, "Added by the example", "Note"));
                System.out.println("Added a note to page 1.");
            } catch (PSPDFInvalidLicenseException e) {
                System.out.println("Adding a note to page 1 was refused: " + e.getMessage());
            }
        }
    }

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
