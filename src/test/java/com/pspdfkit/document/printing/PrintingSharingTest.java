/*
 * Robolectric tests that drive the program's print adapter through the same onLayout and onWrite
 * calls a print service makes. They then open the written PDF with PDFBox to check page count,
 * paper size and the rendered page image. Each test builds its documents with TestPdfs in a
 * temporary folder. The layout and write helpers pass a callback whose latch is released by
 * whichever result arrives, then read the result string it stored. The viewer test swaps
 * PrintManager.print for a shadow that records the job in static fields, so the test can act as
 * the print service.
 */
package com.pspdfkit.document.printing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.widget.PopupMenu;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.document.sharing.DocumentSharingProcessor;
import com.pspdfkit.framework.DocumentPrintAdapter;
import com.pspdfkit.ui.ActivityMenuManager;
import com.pspdfkit.ui.PSPDFActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing through the print adapter the program hands to the print service, and sharing from the viewer. */
@RunWith(RobolectricTestRunner.class)
public class PrintingSharingTest {
    /**
     * Holds every PDF and print output the tests create; it is removed after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens an unencrypted test PDF from a new temporary file, with no password.
     */
    private PSPDFDocument open() throws Exception {
        return PSPDFKit.openDocument(context, Uri.fromFile(TestPdfs.create(folder.newFile(), false)), null);
    }

    /**
     * A4 with no margins and a square resolution of dpi in both directions. Every resolution uses
     * the same id and label "r".
     */
    private static PrintAttributes attributes(int dpi, int colorMode) {
        return new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", dpi, dpi)).setColorMode(colorMode)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
    }

    @Test
    public void printsTheChosenPagesOnThePaperAtTheDensity() throws Exception {
        PSPDFDocument document = open();
        DocumentPrintAdapter adapter = new DocumentPrintAdapter(context, document, null, null, null);
        // Writing before any layout has run is expected to fail.
        Write early = write(adapter, new PageRange[] {PageRange.ALL_PAGES});
        assertEquals("failed", early.result);

        // First layout, with no previous attributes: it reports the document's three pages and
        // that the layout changed.
        Layout layout = layout(adapter, null, attributes(300, PrintAttributes.COLOR_MODE_MONOCHROME), false);
        assertEquals(3, layout.info.getPageCount());
        assertTrue(layout.changed);

        // Pages 1 and 3, page 1 asked for twice; 300 dpi prints at 150, monochrome in grey, on A4 (8268 x 11693 mils).
        Write write = write(adapter, new PageRange[] {new PageRange(0, 0), new PageRange(2, 2), new PageRange(0, 0)});
        assertEquals("finished", write.result);
        // Two pages for three ranges means the repeated page is written once. The media box is A4
        // in points: 8268 mils × 72 / 1000 ≈ 595.3 and 11693 gives ≈ 841.9, and the exact asserts
        // expect 595 and 841.
        try (PDDocument printed = Loader.loadPDF(write.output)) {
            assertEquals(2, printed.getNumberOfPages());
            PDPage page = printed.getPage(0);
            assertEquals(595, page.getMediaBox().getWidth(), 0);
            assertEquals(841, page.getMediaBox().getHeight(), 0);
            // The page's first XObject is read as the rendered page image. Its width comes from
            // the Letter source page: 612 points / 72 × 150 dpi = 1275 pixels. Monochrome gives a
            // grey colour space.
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(page.getResources().getXObjectNames().iterator().next());
            assertEquals(1275, image.getWidth());
            assertEquals(COSName.DEVICEGRAY.getName(), image.getColorSpace().getName());
        }
        // Pages wholly outside the document are not written.
        assertEquals("failed", write(adapter, new PageRange[] {new PageRange(7, 9)}).result);

        // The preview prints at 72 dpi, in colour when asked; the layout changes with it.
        Bundle preview = new Bundle();
        preview.putBoolean("EXTRA_PRINT_PREVIEW", true);
        // The old attributes are monochrome and the new ones colour, with the preview flag set in
        // the extras, so the adapter must report a change.
        layout = layout(adapter, attributes(300, PrintAttributes.COLOR_MODE_MONOCHROME), attributes(300, PrintAttributes.COLOR_MODE_COLOR), true);
        assertTrue(layout.changed);
        write = write(adapter, new PageRange[] {new PageRange(1, 1)});
        try (PDDocument printed = Loader.loadPDF(write.output)) {
            PDPage page = printed.getPage(0);
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(page.getResources().getXObjectNames().iterator().next());
            // At the preview's 72 dpi the same Letter width gives 612 / 72 × 72 = 612 pixels, and
            // colour mode yields an RGB image.
            assertEquals(612, image.getWidth());
            assertEquals(COSName.DEVICERGB.getName(), image.getColorSpace().getName());
        }
    }

    @Test
    public void printOptionsProcessTheDocumentOnceUnderTheirName() throws Exception {
        PSPDFDocument document = open();
        // The print options carry the job name. It contains a colon, which is not kept in the
        // processed file's name.
        DocumentPrintAdapter adapter = new DocumentPrintAdapter(context, document, new PrintOptions("Report: final"), null, null);

        CancellationSignal cancelled = new CancellationSignal();
        // The signal is cancelled before onLayout. The result is checked without waiting on the
        // latch, so the cancelled result must be reported before onLayout returns.
        cancelled.cancel();
        Layout layout = new Layout();
        adapter.onLayout(null, attributes(300, PrintAttributes.COLOR_MODE_COLOR), cancelled, layout, new Bundle());
        assertEquals("cancelled", layout.result);

        // The first full layout writes the processed document into the cache's print folder and
        // names the job after the options, with ".pdf" added.
        layout = layout(adapter, null, attributes(300, PrintAttributes.COLOR_MODE_COLOR), false);
        assertEquals("Report: final.pdf", layout.info.getName());
        assertEquals(3, layout.info.getPageCount());
        // On disk the colon becomes an underscore: "Report: final" is stored as "Report_
        // final.pdf".
        File processed = new File(new File(context.getCacheDir(), "print"), "Report_ final.pdf");
        assertTrue(processed.isFile());

        // Processed once: the same attributes again leave the layout unchanged.
        long written = processed.lastModified();
        // Old and new attributes are equal, so the adapter keeps its processed file. The
        // modification time checked next stays the same because nothing was written again.
        layout = layout(adapter, attributes(300, PrintAttributes.COLOR_MODE_COLOR), attributes(300, PrintAttributes.COLOR_MODE_COLOR), false);
        assertFalse(layout.changed);
        assertEquals(written, processed.lastModified());
        assertEquals("finished", write(adapter, new PageRange[] {new PageRange(0, 2)}).result);
    }

    /**
     * Only this test installs the PrintService shadow, so only here does the print choice land in
     * its static fields.
     */
    @Test
    @Config(shadows = PrintService.class)
    public void theViewerSharesACopyOrPrints() throws Exception {
        // Only sharing and printing offered: the menu still shows.
        PSPDFActivityConfiguration configuration = new PSPDFActivityConfiguration.Builder(context, "unused").disableOutline()
                .disableAnnotationList().disableBookmarkList().disableSearch().hideThumbnailGrid().disableDocumentEditor().build();
        // The file is named Quarterly.pdf, but the shared name is only checked for its .pdf
        // ending, and the print job takes the document's title.
        Intent intent = PSPDFActivity.buildIntent(context, Uri.fromFile(TestPdfs.create(folder.newFile("Quarterly.pdf"), false)), configuration);
        PSPDFActivity activity = Robolectric.buildActivity(PSPDFActivity.class, intent).setup().get();
        // One 20-second deadline bounds both polling loops below.
        long deadline = System.currentTimeMillis() + 20_000;
        // A PopupMenu serves only as a source of an empty Menu to pass to onPrepareOptionsMenu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        boolean shown;
        // Each round advances the main looper by 16 ms and sleeps 5 ms so background work can
        // progress, then rebuilds the menu. It stops once the share item is enabled or the
        // deadline passes.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            menu.clear();
            shown = activity.onPrepareOptionsMenu(menu);
        } while (!menu.findItem(ActivityMenuManager.MENU_OPTION_SHARE).isEnabled() && System.currentTimeMillis() < deadline);
        assertTrue(shown);
        // With the other features disabled, the menu holds only the share item, and printing is
        // reached through it.
        assertEquals(1, menu.size());

        // The action bar's share item asks whether to share or print.
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_SHARE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers two choices: index 0 shares and index 1 prints.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(0);
        Intent chooser = null;
        // The activity start follows the click on the main looper, so the looper is advanced until
        // the shadow records a started intent.
        while (chooser == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT, and the PDF
        // travels as EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is shared through a content URI, so both its bytes and its display name are
        // read back through the content resolver.
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri); PDDocument shared = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(3, shared.getNumberOfPages());
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertTrue(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".pdf"));
        }

        // Print hands the document to the print service, which lays it out and has all pages written.
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_SHARE));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The shadow's print returns at once after storing the adapter and the job name, which
        // comes from the title in the document's metadata.
        assertEquals("Test Document", PrintService.jobName);
        // The test plays the print service's part: a layout first, then a write of all pages.
        layout(PrintService.adapter, null, attributes(150, PrintAttributes.COLOR_MODE_COLOR), false);
        try (PDDocument printed = Loader.loadPDF(write(PrintService.adapter, new PageRange[] {PageRange.ALL_PAGES}).output)) {
            assertEquals(3, printed.getNumberOfPages());
        }

        // A name of its own is made fit for a file; a protected document is shared with its password kept.
        DocumentSharingProcessor processor = new DocumentSharingProcessor(context);
        PSPDFDocument locked = PSPDFKit.openDocument(context, Uri.fromFile(TestPdfs.create(folder.newFile(), true)), "secret");
        // The encrypted PDF is opened with its user password, and toBlocking().last() waits for
        // preparation to end. The slash in the requested name "a/b" is replaced, so the URI ends
        // in a_b.pdf.
        processor.prepareDocumentForSharing(locked, null, "a/b").toBlocking().last();
        assertEquals("a_b.pdf", processor.getShareUri().getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(processor.getShareUri());
             PDDocument shared = Loader.loadPDF(in.readAllBytes(), "secret")) {
            assertTrue(shared.isEncrypted());
            assertEquals(3, shared.getNumberOfPages());
        }
    }

    /** The platform's print service, as far as the program reaches it: it takes the job. */
    @Implements(PrintManager.class)
    public static final class PrintService {
        /**
         * Static so the test can read them without the shadow instance; each print call overwrites
         * both.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * Runs one layout with the preview flag in the extras and a fresh, uncancelled signal. It
     * waits up to 20 seconds for any callback and fails unless the layout finished. Callers then
     * read info and changed from the returned callback.
     */
    private static Layout layout(PrintDocumentAdapter adapter, PrintAttributes old, PrintAttributes attributes, boolean preview) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_PRINT_PREVIEW", preview);
        Layout layout = new Layout();
        adapter.onLayout(old, attributes, new CancellationSignal(), layout, extras);
        assertTrue(layout.done.await(20, TimeUnit.SECONDS));
        assertEquals("finished", layout.result);
        return layout;
    }

    /**
     * Opens a new temporary file write-only as the destination and waits inside the try, so the
     * descriptor stays open until the adapter reports. The result is left for the caller to check,
     * since some writes are expected to fail.
     */
    private Write write(PrintDocumentAdapter adapter, PageRange[] pages) throws Exception {
        Write write = new Write();
        write.output = folder.newFile();
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(write.output, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(pages, destination, new CancellationSignal(), write);
            assertTrue(write.done.await(20, TimeUnit.SECONDS));
        }
        return write;
    }

    /**
     * Records which layout outcome arrived. Each callback stores its values before countDown, so
     * the test thread returning from await sees them.
     */
    private static final class Layout extends PrintDocumentAdapter.LayoutResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        PrintDocumentInfo info;
        boolean changed;

        @Override
        public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
            this.info = info;
            this.changed = changed;
            result = "finished";
            done.countDown();
        }

        @Override
        public void onLayoutFailed(CharSequence error) {
            result = "failed";
            done.countDown();
        }

        @Override
        public void onLayoutCancelled() {
            result = "cancelled";
            done.countDown();
        }
    }

    /**
     * The same pattern for writes. The written page ranges are not kept, and output is set by the
     * write helper, not by the adapter.
     */
    private static final class Write extends PrintDocumentAdapter.WriteResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        File output;
        String result;

        @Override
        public void onWriteFinished(PageRange[] pages) {
            result = "finished";
            done.countDown();
        }

        @Override
        public void onWriteFailed(CharSequence error) {
            result = "failed";
            done.countDown();
        }

        @Override
        public void onWriteCancelled() {
            result = "cancelled";
            done.countDown();
        }
    }
}
