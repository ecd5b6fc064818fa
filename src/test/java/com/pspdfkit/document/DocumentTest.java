/*
 * Robolectric tests of opening, reading, rendering, searching and saving whole documents, run
 * against the three-page PDF that TestPdfs writes into a fresh temporary file before each test.
 * The second argument to TestPdfs.create selects the password-protected copy. Documents come from
 * file and content URIs, from an in-memory data provider, and from several sources joined into one
 * document whose page indices run on from source to source. Saving with a new password is refused
 * until Licence.openFeature grants the document editor feature, and tearDown clears the global
 * cache between tests.
 */
package com.pspdfkit.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.providers.MemoryDataProvider;
import com.pspdfkit.document.search.PSPDFSearchOptions;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.search.PSPDFTextSearch;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.DocumentSourceLoader;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.Licence;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private File pdfFile;
    private PSPDFDocument document;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // false gives the file without a password.
        pdfFile = TestPdfs.create(folder.newFile("test.pdf"), false);
        document = PSPDFKit.openDocument(context, Uri.fromFile(pdfFile), null);
    }

    @After
    public void tearDown() {
        GlobalState.getCache().clear();
    }

    @Test
    public void opensFilesDataProvidersAndEncryptedFiles() throws Exception {
        assertEquals(3, document.getPageCount());
        // Here the title comes from the file name.
        assertEquals("test.pdf", document.getInternal().title);

        // The same bytes served from memory; the resulting document takes the provider's uid.
        MemoryDataProvider provider = new MemoryDataProvider(Files.readAllBytes(pdfFile.toPath()));
        PSPDFDocument fromMemory = PSPDFDocument.createFromInternalDocument(DocumentSourceLoader.fromSources(context,
                Collections.singletonList(new DocumentSource(provider, null, null))).toBlocking().value());
        assertEquals(3, fromMemory.getPageCount());
        assertEquals(provider.getUid(), fromMemory.getUid());

        Uri content = Uri.parse("content://documents/test.pdf");
        // The shadow content resolver serves the file's stream for this content URI.
        shadowOf(context.getContentResolver()).registerInputStream(content, new java.io.FileInputStream(pdfFile));
        assertEquals(3, PSPDFKit.openDocument(context, content, null).getPageCount());

        File encrypted = TestPdfs.create(folder.newFile("encrypted.pdf"), true);
        // The protected copy opens with its password and has the same three pages.
        assertEquals(3, PSPDFKit.openDocument(context, Uri.fromFile(encrypted), "secret").getPageCount());
    }

    @Test
    public void readsPagesTextMetadataAndOutline() {
        // 612 by 792 points, the Letter size.
        assertEquals(612f, document.getPageSize(0).width, 0.01f);
        assertEquals(792f, document.getPageSize(0).height, 0.01f);
        // No crop box in the file: the media box is given for it.
        assertEquals(new RectF(0, 792, 612, 0), document.getPageBox(0, PDFBox.CROP_BOX));

        // Labels by index: index 1 is labelled ii and index 2 P-1.
        assertEquals("ii", document.getPageLabel(1, false));
        assertEquals("P-1", document.getPageLabel(2, false));
        assertEquals(Integer.valueOf(2), document.getPageIndexForPageLabel("P-1", false));
        // With the second argument true, the partial lower-case p- still finds index 2; an unknown
        // label gives null.
        assertEquals(Integer.valueOf(2), document.getPageIndexForPageLabel("p-", true));
        assertNull(document.getPageIndexForPageLabel("xx", true));

        assertEquals("Page 1: The quick brown fox\njumps over the lazy dog", document.getPageText(0));
        // The twelve characters of "Page 1: The " come before quick, so offset 12 and length 5
        // select it.
        assertEquals("quick", document.getPageText(0, 12, 5));
        // 27 characters on the first line, the newline, then 23 on the second: 51 in all.
        assertEquals(27 + 1 + 23, document.getPageTextLength(0));
        // The first line sits at y = 700 from x = 72 on.
        assertEquals("Page 1: The quick brown fox", document.getPageText(0, new RectF(60, 715, 400, 695)));
        List<RectF> rects = document.getPageTextRects(0, 12, 5);
        assertEquals(1, rects.size());
        // One rectangle for quick: it starts right of the line's start at 72, its bottom is below
        // 702 and its top above 705 in page coordinates.
        assertTrue(rects.get(0).left > 72 && rects.get(0).bottom < 702 && rects.get(0).top > 705);
        // A point just inside that rectangle's left edge maps back to character 12.
        assertEquals(12, document.getCharIndexAt(0, rects.get(0).left + 1, 703));

        assertEquals("Test Document", document.getTitle());
        assertEquals("Tester", document.getMetadata().getAuthor());
        // The raw metadata date is converted by pdfDateToDate and compared in milliseconds.
        assertEquals(TestPdfs.CREATED.getTimeInMillis(),
                PSPDFDocumentMetadata.pdfDateToDate(document.getMetadata().getCreationDate()).getTimeInMillis());
        // Every permission is granted for the file without a password.
        assertEquals(EnumSet.allOf(DocumentPermission.class), document.getPermissions());
        assertEquals(1, document.getPDFVersion().getMajorVersion());

        List<OutlineElement> outline = document.getOutline();
        // Three top-level entries; the first one's first child jumps to page index 1.
        assertEquals(3, outline.size());
        assertEquals("Section 1.1", outline.get(0).getChildren().get(0).getTitle());
        assertEquals(1, ((GoToAction) outline.get(0).getChildren().get(0).getAction()).getPageIndex());
        assertEquals("P-1", outline.get(1).getPageLabel());
        assertEquals("https://example.com/", ((URIAction) outline.get(2).getAction()).getUri());
        assertTrue(document.getBookmarkProvider().getBookmarks().isEmpty());
    }

    @Test
    public void rendersPagesAndRegions() {
        // Half scale: the red box (100, 100)-(300, 200) lies at x 50-150, y 296-346 of the bitmap.
        Bitmap page = document.renderPageToBitmap(context, 0, 306, 396);
        // y 296 and 346 come from (792 - 200) / 2 and (792 - 100) / 2, which flips the page's
        // upward y; (10, 380) lies outside the box.
        assertEquals(Color.RED, page.getPixel(100, 320));
        assertEquals(Color.WHITE, page.getPixel(10, 380));

        // Renders a region into 100 by 50 pixels, converted to grayscale.
        PageRenderConfiguration region = new PageRenderConfiguration.Builder().region(40, 290, 306, 396).toGrayscale(true).build();
        Bitmap part = document.renderPageToBitmap(context, 0, 100, 50, region);
        int pixel = part.getPixel(60, 30);
        // A gray pixel has equal red, green and blue; because it is not white, the box was drawn
        // at this spot.
        assertTrue(pixel != Color.WHITE && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        assertEquals(Color.WHITE, part.getPixel(2, 2));
    }

    @Test
    public void searchesTextAndAnnotations() {
        PSPDFTextSearch search = new PSPDFTextSearch(context, document);
        // The match ignores case, and annotation contents are searched along with page text.
        List<PSPDFSearchResult> results = search.performSearch("NEEDLE");
        assertEquals(2, results.size());
        // The note hit on page 1 comes before the text hit on page 2.
        assertEquals(1, results.get(0).pageIndex);
        assertEquals("needle note", results.get(0).annotation.getContents());
        assertEquals(2, results.get(1).pageIndex);
        assertEquals("needle", results.get(1).textBlock.text);
        // The snippet holds text around the match; only the part from finds onward is compared.
        assertEquals("finds the needle", results.get(1).snippet.text.substring(results.get(1).snippet.text.indexOf("finds")));

        PSPDFSearchOptions options = new PSPDFSearchOptions.Builder(context)
                .maxSearchResults(2).priorityPages(Arrays.asList(2)).searchAnnotations(false).snippetLength(0).build();
        results = search.performSearch("page", options);
        assertEquals(2, results.size());
        // Page 2 comes first because of its priority, then page 0, and the cap holds the list at
        // two.
        assertEquals(2, results.get(0).pageIndex);
        assertEquals(0, results.get(1).pageIndex);
        // A snippet length of 0 leaves the snippet null.
        assertNull(results.get(0).snippet);

        // A query of only blanks finds nothing.
        assertTrue(search.performSearch("   ").isEmpty());
    }

    @Test
    public void savesAndReopens() throws Exception {
        File copy = folder.newFile("copy.pdf");
        // Saves a full copy to another path, and the copy reopens with the same page count.
        document.save(copy.getPath());
        assertEquals(3, PSPDFKit.openDocument(context, Uri.fromFile(copy), null).getPageCount());

        // Nothing changed: saveIfModified writes nothing.
        assertFalse(document.saveIfModified(folder.newFile("unchanged.pdf").getPath()));
        // Default saves are incremental.
        assertTrue(document.getDefaultDocumentSaveOptions().isIncremental());
    }

    @Test
    public void documentOfSeveralSourcesHasEachOnesPagesOpenedWithItsOwnPassword() throws Exception {
        File encrypted = TestPdfs.create(folder.newFile("encrypted.pdf"), true);
        // Each source carries its own password: none for the plain file, and its password for the
        // protected copy.
        PSPDFDocument both = PSPDFDocument.createFromInternalDocument(DocumentSourceLoader.fromSources(context, Arrays.asList(
                new DocumentSource(Uri.fromFile(pdfFile), null, null), new DocumentSource(Uri.fromFile(encrypted), "secret", null))).toBlocking().value());
        // Three pages from each source give 6, and the second source's page i is at index 3 + i.
        assertEquals(6, both.getPageCount());
        // The second source's labels and text are on its pages.
        assertEquals("ii", both.getPageLabel(4, false));
        assertEquals("Page 3: The quick brown fox\nfinds the needle", both.getPageText(5));
        List<PSPDFSearchResult> results = new PSPDFTextSearch(context, both).performSearch("needle");
        // Two hits per source; the second source's hits are at indices 3 + 1 = 4 and 3 + 2 = 5.
        assertEquals(4, results.size());
        assertEquals(4, results.get(2).pageIndex);
        assertEquals(5, results.get(3).pageIndex);

        // Saved to one path, it is one PDF of all the pages.
        File whole = folder.newFile("whole.pdf");
        // The saved file reopens with no password, and index 5 holds the second source's third
        // page.
        both.save(whole.getPath());
        assertEquals("Page 3: The quick brown fox\nfinds the needle", PSPDFKit.openDocument(context, Uri.fromFile(whole), null).getPageText(5));
    }

    @Test
    public void licenceRefusesSecurityChangesUntilATestOpensTheFeature() throws Exception {
        // Options that set a new password while keeping the current permissions and PDF version.
        DocumentSaveOptions withPassword = new DocumentSaveOptions("new", document.getPermissions(), false, document.getPDFVersion());
        File target = folder.newFile("protected.pdf");
        try {
            // Saving with a new password needs the document editor feature, which is not open yet.
            document.save(target.getPath(), withPassword);
            fail("Saving with a new password needs the document editor feature.");
        } catch (PSPDFInvalidLicenseException expected) {
        }

        Licence.openFeature("document_editor");
        document.save(target.getPath(), withPassword);
        // Once the feature is open, the saved copy opens with the new password.
        assertEquals(3, PSPDFKit.openDocument(context, Uri.fromFile(target), "new").getPageCount());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The query pspdf:info returns no results and instead shows a dialog whose message reports
        // licensed as false.
        assertTrue(new PSPDFTextSearch(activity, document).performSearch("pspdf:info").isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\"licensed\":false"));
    }

    @Test
    public void errorPaths() throws Exception {
        // A web URI is refused as neither a local file nor a content provider.
        expectIOException(Uri.parse("https://example.com/a.pdf"), null, "is not local file or content provider");
        // The protected copy opened with a wrong password fails with a message that mentions the
        // password.
        expectIOException(Uri.fromFile(TestPdfs.create(folder.newFile("locked.pdf"), true)), "wrong", "password");
        File broken = folder.newFile("broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        // Plain text bytes are not a PDF, so opening them must throw an IOException.
        expectIOException(Uri.fromFile(broken), null, "");
        try {
            // Valid indices are 0 to 2, so 3 is out of range.
            document.getPageText(3);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid page number passed: 3", expected.getMessage());
        }
        try {
            document.getPageSize(-1);
            fail();
        } catch (IllegalArgumentException expected) {
            // The message ends with the allowed range written half-open, [0, 3[.
            assertTrue(expected.getMessage().endsWith("[0, 3["));
        }
    }

    /**
     * Fails the test if the URI opens. Otherwise it checks that the lower-cased message contains
     * messagePart, and passes the message as the failure text.
     */
    private void expectIOException(Uri uri, String password, String messagePart) {
        try {
            PSPDFKit.openDocument(context, uri, password);
            fail("Opened " + uri);
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().toLowerCase().contains(messagePart));
        }
    }
}
