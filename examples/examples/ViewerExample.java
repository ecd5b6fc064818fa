package examples;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFActivity;
import com.pspdfkit.ui.PSPDFViews;
import com.pspdfkit.ui.Views;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer's example, run under Robolectric: starts the viewer activity on the PDF given by
 * -Dexample.pdf, on page -Dexample.page (counted from 1, default 1), scrolling as
 * -Dexample.scroll (paged or continuous) in -Dexample.direction (horizontal or vertical), waits
 * until the page is rendered, prints the page shown and writes a screenshot of the window as PNG
 * (-Dexample.png, default target/viewer.png). -Dexample.open opens a view over the page first
 * (thumbnail_grid, outline, search); with search, -Dexample.search is the term typed into it.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.ViewerExample -Dexample.pdf=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ViewerExample {
    /** PDFBox notes each standard font it substitutes; the example's output leaves that out. */
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");

    /**
     * Runs the test class through JUnit so that Robolectric's runner provides the Android
     * environment. It exits with 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ViewerExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // java.util.logging holds loggers weakly. The static field keeps this one reachable, so
        // its level is not lost.
        PDFBOX_LOG.setLevel(Level.SEVERE);
        Context context = RuntimeEnvironment.getApplication();
        // Absolute, so the configuration's path and the Uri name the same file.
        File file = new File(System.getProperty("example.pdf", "")).getAbsoluteFile();
        // The property counts from 1 and the configuration from 0, so -Dexample.page=3 opens index
        // 2. A value that is not a number throws NumberFormatException.
        int page = Integer.parseInt(System.getProperty("example.page", "1")) - 1;
        // Any value other than "continuous" or "vertical", including no value, gives per-page
        // horizontal scrolling.
        PSPDFActivityConfiguration configuration = new PSPDFActivityConfiguration.Builder(context, file.getPath())
                .scrollMode("continuous".equals(System.getProperty("example.scroll")) ? PageScrollMode.CONTINUOUS : PageScrollMode.PER_PAGE)
                .scrollDirection("vertical".equals(System.getProperty("example.direction")) ? PageScrollDirection.VERTICAL : PageScrollDirection.HORIZONTAL)
                .page(page)
                .build();
        Intent intent = PSPDFActivity.buildIntent(context, Uri.fromFile(file), configuration);

        ActivityController<PSPDFActivity> controller = Robolectric.buildActivity(PSPDFActivity.class, intent).setup();
        PSPDFActivity activity = controller.get();
        View window = activity.getWindow().getDecorView();
        // Sized from the window laid out under the @Config qualifiers: 360 × 640 dp at mdpi, one
        // pixel per dp.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        // 60,000 ms is the one-minute limit in the message below.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!rendered(window, activity.getPage())) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The page was not shown within a minute.");
            }
            // A frame: what the main thread was handed, then a drawing pass (which runs the
            // views' scrolling, as the display's frames do).
            shadowOf(Looper.getMainLooper()).idle();
            window.draw(canvas);
            // The main looper runs only when idled. Sleeping in real time lets work on other
            // threads, such as rendering, move on.
            Thread.sleep(20);
        }
        if (System.getProperty("example.open") != null) {
            // The view an action bar item opens over the document (thumbnail_grid, outline, search).
            activity.toggleView(PSPDFViews.Type.valueOf("VIEW_" + System.getProperty("example.open").toUpperCase()));
            if (System.getProperty("example.search") != null) {
                // The term typed into the search view the configuration's search type picks.
                View search = window.findViewById(configuration.getSearchType() == PSPDFActivityConfiguration.SEARCH_MODULAR
                        ? R.id.pspdf__activity_search_view_modular : R.id.pspdf__activity_search_view_inline);
                ((TextView) search.findViewById(R.id.pspdf__search_field)).setText(System.getProperty("example.search"));
            }
            // 100 frames of 20 ms each: 2 seconds of main-looper time and about 2 seconds of real
            // time for the opened view to settle.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                window.draw(canvas);
                Thread.sleep(20);
            }
        }
        // A final pass, so the screenshot shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        window.draw(canvas);
        File png = new File(System.getProperty("example.png", "target/viewer.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        // Adds 1 to count pages from 1 again, as -Dexample.page does.
        System.out.println("Page shown: " + (activity.getPage() + 1) + " of " + Views.find(window, DocumentView.class).getPageCount());
        System.out.println("Screenshot: " + png.getPath() + " (" + screenshot.getWidth() + "x" + screenshot.getHeight() + ")");
    }

    /**
     * False until the document view exists, has a layout for the page, and that page's renderer
     * reports a finished rendering. Both of the first two may be missing while the document is
     * still loading.
     */
    private static boolean rendered(View window, int page) {
        DocumentView documentView = Views.find(window, DocumentView.class);
        PageLayout layout = documentView == null ? null : documentView.getPageLayout(page);
        return layout != null && layout.getPageView().renderer.hasRendering.get();
    }

}
