/*
 * Robolectric tests of the PSPDFKit annotation layer, run against the eight-annotation page that
 * AnnotationPdfs writes into a fresh temporary file before each test. They cover reading each
 * annotation type and adding, changing, removing and saving annotations. They also cover the
 * licence check that guards writing, the defaults and last-used values for new annotations, the
 * per-type icons, names and colours from AnnotationHelper, and rendering with annotations drawn.
 * Tests that write first call Licence.openFeature, and edits to annotations already in the file
 * reach the document through prepareForSave. tearDown clears the global cache between tests.
 */
package com.pspdfkit.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.FreeTextAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.InkAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.MarkupAnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.NoteAnnotationDefaultsProvider;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationEventDispatcher;
import com.pspdfkit.framework.AnnotationHelper;
import com.pspdfkit.framework.BitmapRenderer;
import com.pspdfkit.framework.DefaultAnnotationDefaultsManager;
import com.pspdfkit.framework.FlaggedRequest;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.Licence;
import com.pspdfkit.framework.PreferenceStore;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    /**
     * Each test gets its own folder, so the PDF written in setUp and any save to it are thrown
     * away afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private File pdfFile;
    private PSPDFDocument document;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pdfFile = AnnotationPdfs.create(folder.newFile("annotations.pdf"));
        document = PSPDFKit.openDocument(context, Uri.fromFile(pdfFile), null);
    }

    @After
    public void tearDown() {
        // The cache is global rather than per document, so without this a later test could see
        // state cached for this one.
        GlobalState.getCache().clear();
    }

    @Test
    public void readsEachTypeWithItsProperties() {
        // Page 0 is the only page; the list comes back in the order the annotations were appended.
        List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(0);
        AnnotationType[] types = new AnnotationType[annotations.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = annotations.get(i).getType();
        }
        assertEquals(Arrays.asList(AnnotationType.INK, AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.SQUIGGLY,
                AnnotationType.FREETEXT, AnnotationType.NOTE, AnnotationType.STAMP, AnnotationType.LINK), Arrays.asList(types));

        InkAnnotation ink = (InkAnnotation) annotations.get(0);
        // rgb(0, 0, 1) in the file reads back as the opaque packed Color.BLUE.
        assertEquals(Color.BLUE, ink.getColor());
        assertEquals(3f, ink.getLineWidth(), 0);
        // The flat ink list 100,100,150,150,200,120 comes back as one line of three points.
        assertEquals(Arrays.asList(new PointF(100, 100), new PointF(150, 150), new PointF(200, 120)), ink.getLines().get(0));

        HighlightAnnotation highlight = (HighlightAnnotation) annotations.get(1);
        assertEquals(Color.YELLOW, highlight.getColor());
        // Quad points read back as rectangles in page coordinates with y upward, so top is 716 and
        // bottom 700.
        assertEquals(Collections.singletonList(new RectF(72, 716, 272, 700)), highlight.getRects());
        assertEquals(Collections.singletonList(new RectF(72, 616, 272, 600)), ((SquigglyAnnotation) annotations.get(3)).getRects());

        FreeTextAnnotation freeText = (FreeTextAnnotation) annotations.get(4);
        assertEquals("Free text", freeText.getContents());
        assertEquals(18f, freeText.getTextSize(), 0);
        assertEquals(Color.RED, freeText.getTextColor());
        // The PDF rectangle at 300, 500 with width 200 and height 40 becomes left 300, top 540,
        // right 500, bottom 500.
        assertEquals(new RectF(300, 540, 500, 500), freeText.getBoundingBox());

        NoteAnnotation note = (NoteAnnotation) annotations.get(5);
        assertEquals("A note", note.getContents());
        assertEquals("Comment", note.getIconName());
        assertEquals("Alice", note.getCreator());
        assertEquals(AnnotationPdfs.CREATED.getTime(), note.getCreatedDate());
        assertEquals(0.5f, note.properties.getFloat(12), 0);

        // The name the stamp was given in the file comes back as its subject.
        assertEquals("Approved", annotations.get(6).getSubject());
        assertEquals("https://example.com", ((URIAction) ((LinkAnnotation) annotations.get(7)).getAction()).getUri());

        // Found again by page and object number, as a search result names it.
        Annotation found = document.getAnnotationProvider().getAnnotation(0, note.getObjectNumber()).get();
        // The lookup by object number returns an annotation equal to the one taken from the page
        // list.
        assertEquals(note, found);
        // Reading, the lookup included, leaves the document unmodified.
        assertFalse(document.wasModified());
    }

    @Test
    public void writesSavesAndReopens() throws Exception {
        // Opens the feature writing needs; without it the adds below throw, as the next test
        // shows.
        Licence.openFeature("annotation_editing");
        AnnotationProvider provider = document.getAnnotationProvider();
        List<Annotation> annotations = provider.getAnnotations(0);

        InkAnnotation ink = new InkAnnotation(0);
        ink.setColor(Color.GREEN);
        ink.setLineWidth(5);
        ink.setLines(Collections.singletonList(Arrays.asList(new PointF(300, 100), new PointF(400, 200))));
        // With lines from (300, 100) to (400, 200) and width 5, the box grows by 10 on each side:
        // left 290, right 410, top 210, bottom 90. The note below uses the async add, and await
        // blocks until it is on the page.
        provider.addAnnotationToPage(ink);
        provider.addAnnotationToPageAsync(new NoteAnnotation(0, new RectF(50, 80, 74, 56), "Added", "Help")).await();
        // An ink annotation's box follows its lines, widened by twice the line width.
        assertEquals(new RectF(290, 210, 410, 90), ink.getBoundingBox());

        FreeTextAnnotation freeText = (FreeTextAnnotation) annotations.get(4);
        freeText.setContents("Changed");
        freeText.setTextSize(24);
        // An edit to an annotation already in the file is pushed to the document here; the next
        // test shows that this is also where the licence check for such edits happens.
        freeText.prepareForSave();
        annotations.get(1).setColor(Color.CYAN);
        annotations.get(1).prepareForSave();
        // Removes the stamp at index 6, so after reopening the link sits at index 6.
        provider.removeAnnotationFromPage(annotations.get(6));
        assertTrue(document.wasModified());
        // Writes back to pdfFile itself and returns true because the document was modified.
        assertTrue(document.saveIfModified());

        PSPDFDocument reopened = PSPDFKit.openDocument(context, Uri.fromFile(pdfFile), null);
        List<Annotation> read = reopened.getAnnotationProvider().getAnnotations(0);
        // Eight from the file, minus the stamp, plus the ink and the note: 8 - 1 + 2 = 9. The new
        // ones come last, in the order they were added.
        assertEquals(9, read.size());
        assertEquals(Color.CYAN, read.get(1).getColor());
        assertEquals("Changed", read.get(4).getContents());
        assertEquals(24f, ((FreeTextAnnotation) read.get(4)).getTextSize(), 0);
        assertEquals(AnnotationType.LINK, read.get(6).getType());
        InkAnnotation readInk = (InkAnnotation) read.get(7);
        assertEquals(Color.GREEN, readInk.getColor());
        assertEquals(5f, readInk.getLineWidth(), 0);
        assertEquals(Arrays.asList(new PointF(300, 100), new PointF(400, 200)), readInk.getLines().get(0));
        NoteAnnotation readNote = (NoteAnnotation) read.get(8);
        assertEquals("Added", readNote.getContents());
        // The new note's box was 24 points wide; after reopening it is 20, so 50 + 20 = 70 and 80
        // - 20 = 60.
        assertEquals("Help", readNote.getIconName());
        // PDFBox draws note icons 20 points wide, from the box's top left corner.
        assertEquals(new RectF(50, 80, 70, 60), readNote.getBoundingBox());
    }

    @Test
    public void refusesWritingWithoutTheLicence() throws Exception {
        // No feature is opened in this test, so every write must be refused.
        AnnotationProvider provider = document.getAnnotationProvider();
        try {
            // Adding a new annotation is refused at once, with the licence exception and its
            // message.
            provider.addAnnotationToPage(new NoteAnnotation(0, new RectF(50, 80, 74, 56), "Refused", "Note"));
            fail();
        } catch (PSPDFInvalidLicenseException e) {
            assertEquals("Your license does not allow annotation editing.", e.getMessage());
        }
        Annotation note = provider.getAnnotations(0).get(5);
        note.setContents("Refused");
        try {
            // Setting the contents did not throw; the refusal comes only when the change is
            // pushed.
            note.prepareForSave();
            fail();
        } catch (PSPDFInvalidLicenseException e) {
            // The change stays pending, nothing reached the document.
        }
        // The provider still holds the eight annotations from the file.
        assertEquals(8, provider.getAnnotations(0).size());
        // A fresh open of the file still reads the original note text, so nothing reached the
        // disk.
        assertEquals("A note", PSPDFKit.openDocument(context, Uri.fromFile(pdfFile), null).getAnnotationProvider().getAnnotations(0).get(5).getContents());
    }

    @Test
    public void keepsDefaultsAndTheValuesUsedLast() {
        // A manager built from the context alone, so these are its own per-type defaults.
        AnnotationDefaultsManager defaults = new DefaultAnnotationDefaultsManager(context);
        InkAnnotationDefaultsProvider ink = defaults.getAnnotationDefaultsProvider(AnnotationType.INK, InkAnnotationDefaultsProvider.class);
        assertEquals(0xFF2196F3, ink.getDefaultColor());
        assertEquals(10f, ink.getDefaultThickness(), 0);
        FreeTextAnnotationDefaultsProvider freeText = defaults.getAnnotationDefaultsProvider(AnnotationType.FREETEXT, FreeTextAnnotationDefaultsProvider.class);
        assertEquals(Color.BLACK, freeText.getDefaultColor());
        assertEquals(16f, freeText.getDefaultTextSize(), 0);
        assertEquals(0xFFFCED8C, defaults.getAnnotationDefaultsProvider(AnnotationType.HIGHLIGHT, MarkupAnnotationDefaultsProvider.class).getDefaultColor());
        assertEquals("Note", defaults.getAnnotationDefaultsProvider(AnnotationType.NOTE, NoteAnnotationDefaultsProvider.class).getDefaultIconName());
        // A provider of another kind, or none, is not handed out; only the properties a provider lists are supported.
        assertNull(defaults.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsThicknessProvider.class));
        assertNull(defaults.getAnnotationDefaultsProvider(AnnotationType.STAMP));
        // Thickness is listed for ink but not for free text, whose provider gives a text size
        // instead.
        assertTrue(defaults.supportsAnnotationProperty(AnnotationType.INK, AnnotationProperty.THICKNESS));
        assertFalse(defaults.supportsAnnotationProperty(AnnotationType.FREETEXT, AnnotationProperty.THICKNESS));

        // With nothing recorded yet, the preferences give the defaults manager's values: 10 for
        // ink thickness and Note for the note icon.
        AnnotationPreferencesManager preferences = new AnnotationPreferencesManager(context, defaults);
        assertEquals(10f, preferences.getThickness(AnnotationType.INK), 0);
        assertEquals("Note", preferences.getNoteAnnotationIcon(AnnotationType.NOTE));

        InkAnnotation inkAnnotation = new InkAnnotation(0);
        inkAnnotation.setColor(Color.GREEN);
        inkAnnotation.setLineWidth(4);
        // Recording an annotation stores its colour and line width as the last used values for its
        // type, here green and 4.
        preferences.addAnnotation(inkAnnotation);
        preferences.setNoteAnnotationIcon(AnnotationType.NOTE, "Star");
        assertEquals(Color.GREEN, preferences.getColor(AnnotationType.INK));
        assertEquals(4f, preferences.getThickness(AnnotationType.INK), 0);
        assertEquals("Star", preferences.getNoteAnnotationIcon(AnnotationType.NOTE));
        // A free text has no stored icon, so null comes back.
        assertNull(preferences.getNoteAnnotationIcon(AnnotationType.FREETEXT));
        // A provider that forces its defaults wins over the values used last.
        defaults.setAnnotationDefaultsProvider(AnnotationType.INK, new InkAnnotationDefaultsProvider(context) {
            @Override
            public boolean forceDefaults() { return true; }
        });
        // The thickness is 10 again rather than the 4 recorded above, once the forcing provider is
        // installed.
        assertEquals(10f, preferences.getThickness(AnnotationType.INK), 0);

        // The last creation modes and the creator's name, as the creation presenter stores them.
        PreferenceStore store = PreferenceStore.getInstance(context);
        // Writes the raw keys directly, with the mode stored as its enum ordinal, and reads them
        // back through the store's getters; commit writes synchronously, before the reads below.
        store.preferences.edit().putInt("last_annotation_creation_mode_markup", AnnotationCreationMode.STRIKEOUT.ordinal())
                .putInt("last_annotation_creation_mode_multimedia", 99).putString("PREF_ANNOT_CREATOR_NAME", "Alice").commit();
        // The stored STRIKEOUT ordinal wins over the HIGHLIGHT passed as fallback.
        assertEquals(AnnotationCreationMode.STRIKEOUT, store.getLastMarkupCreationMode(AnnotationCreationMode.HIGHLIGHT));
        // An index outside the modes falls back to the given one.
        assertEquals(AnnotationCreationMode.STAMP, store.getLastMultimediaCreationMode(AnnotationCreationMode.STAMP));
        // The stored creator name is returned even though null is passed.
        assertEquals("Alice", store.getCreatorName(null));
    }

    @Test
    public void helperGivesIconsNamesAndColoursPerType() {
        List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(0);
        NoteAnnotation note = (NoteAnnotation) annotations.get(5);
        // The ink at index 0 gets the stylus icon, and the note with icon name Comment gets the
        // comment drawable.
        assertEquals(R.drawable.pspdf__ic_stylus, (int) AnnotationHelper.getAnnotationIconRes(annotations.get(0)));
        assertEquals(R.drawable.pspdf__note_icon_comment, (int) AnnotationHelper.getAnnotationIconRes(note));
        // A note icon without a drawable of its own is shown as "Note".
        assertEquals(R.drawable.pspdf__note_icon_note, AnnotationHelper.getNoteIconRes("comment"));
        // The icon lookup is case-sensitive: Comment found its drawable while lower-case comment
        // fell back. Star resolves to a drawable with a real width.
        assertTrue(context.getDrawable(AnnotationHelper.getNoteIconRes("Star")).getIntrinsicWidth() > 0);

        // Notes and free texts are named by their contents, the others by their type.
        assertEquals("Highlight", AnnotationHelper.getAnnotationDisplayName(context, annotations.get(1)));
        assertEquals("A note", AnnotationHelper.getAnnotationDisplayName(context, note));
        assertEquals("Link", AnnotationHelper.getAnnotationDisplayName(context, annotations.get(7)));
        // Notes share the general Annotations title for the edit menu.
        assertEquals("Annotations", context.getString(AnnotationHelper.getEditMenuTitleRes(AnnotationType.NOTE)));

        // A type without a default colour of its own takes the highlight's; a free text's colour is its text colour.
        assertEquals(0xFFFCED8C, AnnotationHelper.getDefaultAnnotationColor(context, AnnotationType.NOTE));
        // The file sets no colour on the free text; the red comes from the 1 0 0 rg in its default
        // appearance.
        assertEquals(Color.RED, AnnotationHelper.getAnnotationColor(annotations.get(4)));
        assertEquals(Color.BLUE, AnnotationHelper.getAnnotationColor(annotations.get(0)));
    }

    @Test
    public void helperRemovesAnAnnotationWithItsCallback() throws Exception {
        // Removal is a write and needs the feature opened.
        Licence.openFeature("annotation_editing");
        AnnotationProvider provider = document.getAnnotationProvider();
        // Half scale, 306 by 396 for the 612 by 792 page, with annotations drawn. Pixel (86, 42)
        // maps to page x 172 and y 792 - 84 = 708, inside the highlight's band of x 72 to 272 and
        // y 700 to 716.
        FlaggedRequest.FlaggedRequestBuilder request = new FlaggedRequest.FlaggedRequestBuilder(document.getInternal(), 0)
                .setWidth(306).setHeight(396).setDrawAnnotations(true);
        assertEquals(Color.YELLOW, BitmapRenderer.renderFullPage2(request.build()).toBlocking().single().getPixel(86, 42));

        AnnotationEventDispatcher manager = new AnnotationEventDispatcher();
        List<Annotation> removed = new ArrayList<>();
        // Collects each annotation the dispatcher reports as deselected, which is how the removal
        // is reported.
        manager.registerAnnotationDeselectedListener((annotation, isDeleted) -> removed.add(annotation));
        Annotation highlight = provider.getAnnotations(0).get(1);
        // Removed from the provider only; the cached render below still shows it.
        provider.removeAnnotationFromPage(highlight);
        // The page's render is still cached with the highlight on it until the page is updated.
        assertEquals(Color.YELLOW, BitmapRenderer.renderFullPage2(request.build()).toBlocking().single().getPixel(86, 42));

        // Called on the highlight already removed above; this call brings the page update that
        // clears the render and the listener call.
        AnnotationHelper.removeAnnotationWithCallback(document.getInternal(), manager, highlight);
        // The manager is told on the main thread (it throws elsewhere), after the page update.
        for (long end = System.currentTimeMillis() + 10000; removed.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            // The main looper runs queued tasks only when idled, so the loop idles it every 10 ms
            // until the listener fires or 10 seconds pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList(highlight), removed);
        // One of the eight annotations is gone.
        assertEquals(7, provider.getAnnotations(0).size());
        // Re-rendered after the page update, the same pixel is plain page white.
        assertEquals(Color.WHITE, BitmapRenderer.renderFullPage2(request.build()).toBlocking().single().getPixel(86, 42));
    }

    @Test
    public void rendersAnAnnotationAloneAndPagesWithTheirAnnotations() throws Exception {
        AnnotationProvider provider = document.getAnnotationProvider();
        InkAnnotation ink = (InkAnnotation) provider.getAnnotations(0).get(0);
        RectF box = ink.getBoundingBox();
        // Page coordinates have y upward, so the box's top is above its bottom and height() is
        // negative; negating it gives the bitmap's height in pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) box.width(), (int) -box.height(), Bitmap.Config.ARGB_8888);
        // Renders only this annotation into the bitmap, and blocks until it is done.
        ink.renderToBitmapAsync(bitmap).toBlocking().single();
        // The line through (125, 125) is drawn in blue, nothing around the annotation is drawn.
        assertEquals(Color.BLUE, bitmap.getPixel((int) (125 - box.left), (int) (box.top - 125)));
        // Bitmap x counts from box.left and y counts down from box.top, which is how (125, 125)
        // was mapped above. The top right corner, away from the stroke, stays transparent 0 rather
        // than white.
        assertEquals(0, bitmap.getPixel(bitmap.getWidth() - 1, 0));

        Licence.openFeature("annotation_editing");
        // A band from x 300 to 400 and y 250 to 300 in page coordinates.
        HighlightAnnotation added = new HighlightAnnotation(0, Collections.singletonList(new RectF(300, 300, 400, 250)));
        added.setColor(Color.CYAN);
        provider.addAnnotationToPage(added);
        // Half scale: the highlight read from the file and the one just added are drawn on the page.
        Bitmap page = BitmapRenderer.renderFullPage2(new FlaggedRequest.FlaggedRequestBuilder(document.getInternal(), 0)
                .setWidth(306).setHeight(396).setDrawAnnotations(true).build()).toBlocking().single();
        // As above, (86, 42) is page point (172, 708), inside the file's yellow highlight.
        assertEquals(Color.YELLOW, page.getPixel(86, 42));
        // (175, 260) is page x 350, y 792 - 520 = 272, inside the cyan band; (175, 300) is y 192,
        // below the band, so it stays white.
        assertEquals(Color.CYAN, page.getPixel(175, 260));
        assertEquals(Color.WHITE, page.getPixel(175, 300));
    }
}
