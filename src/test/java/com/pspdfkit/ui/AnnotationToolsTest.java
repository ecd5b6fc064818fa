/*
 * Drives the viewer activity under Robolectric through its annotation tools. The annotations menu
 * item enters and leaves creation mode, and synthetic touches draw ink, highlights, notes, stamps
 * and free text. The tests read the results back from the page's annotation provider, from the
 * rendered page, or from the saved file through PDFBox. Helpers share the viewer and activity
 * fields that start sets, translate PDF points into the document view's pixels, and run the main
 * looper with short real sleeps so that background work can land. Some tests also open the
 * inspector sheet, tap its swatches and slider, and drag the floating creation toolbar. Each test
 * first opens the annotation_editing licence feature.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.framework.BitmapRenderer;
import com.pspdfkit.framework.BottomSheetLayout;
import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.FlaggedRequest;
import com.pspdfkit.framework.FreeTextEditor;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.Licence;
import com.pspdfkit.framework.NoteAnnotationEditor;
import com.pspdfkit.framework.PreferenceStore;
import com.pspdfkit.framework.StampPickerDialog;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.editors.PSPDFAnnotationEditor;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The annotation tools of the viewer, as its annotations item starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AnnotationToolsTest {

    /**
     * Holds each test's PDF files; JUnit deletes the folder after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can pause and stop the viewer, which saves the document.
     */
    private ActivityController<PSPDFActivity> viewer;
    /**
     * Set by start, or directly by a test, before any helper that looks at the window.
     */
    private PSPDFActivity activity;

    @After
    public void tearDown() {
        // Clears process-wide cached state so that one test's documents do not carry into the
        // next.
        GlobalState.getCache().clear();
        // The tools' last used styles are kept process wide; the next test starts from the defaults.
        PreferenceStore.getInstance(context).preferences.edit().clear().commit();
    }

    /**
     * Opens the annotated test PDF; its page 0 already holds an ink annotation, which the
     * selection and inspector tests tap on.
     */
    private PageLayout start() throws Exception {
        return start(AnnotationPdfs.create(folder.newFile()));
    }

    private PageLayout start(File pdf) throws Exception {
        // A plain view intent with no configuration, so the viewer's defaults apply (autosave
        // among them, as a note test relies on).
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf), context, PSPDFActivity.class));
    }

    /**
     * Sets up the activity and runs the main looper in 16 ms steps until the document view has a
     * layout for page 0; the test fails after 30 seconds.
     */
    private PageLayout start(Intent intent) throws Exception {
        viewer = Robolectric.buildActivity(PSPDFActivity.class, intent).setup();
        activity = viewer.get();
        long deadline = System.currentTimeMillis() + 30_000;
        while (documentView() == null || documentView().getPageLayout(0) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            assertTrue("page shown in time", System.currentTimeMillis() < deadline);
        }
        return documentView().getPageLayout(0);
    }

    private DocumentView documentView() {
        // Searches the window's whole view tree on every call, so it returns null until the
        // document view has been added.
        return find(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first search that returns the first DocumentView found, or null.
     */
    private static DocumentView find(View view) {
        if (view instanceof DocumentView) {
            return (DocumentView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DocumentView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Choosing the annotations item toggles creation mode: the first call enters it with the ink
     * tool and the next one ends it, as the ink test shows. A throwaway PopupMenu supplies a Menu
     * that onPrepareOptionsMenu can fill, and the item is then handed to onOptionsItemSelected.
     */
    private void chooseAnnotationsItem() {
        Menu menu = new PopupMenu(activity, documentView()).getMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_EDIT_ANNOTATIONS));
        // A hundred milliseconds of looper time let the mode change and the toolbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void touch(int action, float x, float y, long downTime, long time) {
        // Coordinates are in the document view's pixels; callers add the page layout's offset
        // themselves.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        documentView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main thread until the condition holds (work in the background lets it wait). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls in 16 ms looper steps with a 5 ms sleep, for at most ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        // It returns quietly on timeout, so the caller's next assertion is what reports the
        // failure.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    /** A point of the page in PDF coordinates, in the document view's pixels. */
    private float[] onScreen(PageLayout page, float x, float y) {
        // The page layout's transformation gives pixels relative to the page; the view's offset is
        // added below.
        float[] point = {x, y};
        page.getPdfToViewTransformation(null).mapPoints(point);
        // Adds the layout's position and subtracts the view's scroll, because touches are
        // dispatched in the document view's coordinates.
        return new float[] {point[0] + page.getLeft() - documentView().getScrollX(), point[1] + page.getTop() - documentView().getScrollY()};
    }

    /** The annotation tool chosen through the creation mode's controller, after the annotations item. */
    private AnnotationCreationController chooseTool(AnnotationCreationMode mode) {
        // Enters creation mode through the annotations item and switches to the given tool. The
        // listener is registered before the item is chosen so that the enter event hands over the
        // controller; it stays registered for the rest of the test.
        final List<AnnotationCreationController> controllers = new ArrayList<>();
        documentView().getAnnotationManager().registerAnnotationCreationModeChangeListener(new PSPDFAnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                controllers.add(controller);
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            }
        });
        chooseAnnotationsItem();
        // The controller comes from the enter event, so it is the one the fragment is using.
        controllers.get(0).changeAnnotationCreationMode(mode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controllers.get(0);
    }

    /** The first annotation of the type on page 1 of the file, once a document opened from it has one. */
    private Annotation reopened(File pdf, AnnotationType type) throws InterruptedException {
        // Opens a new document from the file on each poll until page 0 has an annotation of the
        // type. While the save is still running, opening may fail or find none, and the next poll
        // simply tries again.
        final List<Annotation> found = new ArrayList<>();
        waitFor(() -> {
            try {
                for (Annotation annotation : PSPDFKit.openDocument(context, Uri.fromFile(pdf), null).getAnnotationProvider().getAnnotations(0)) {
                    if (annotation.getType() == type) {
                        found.add(annotation);
                    }
                }
            } catch (Exception notWrittenYet) {
                // Read again.
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Runs the main thread until the page has an annotation of the type (added in the background). */
    private Annotation waitFor(PageLayout page, AnnotationType type) throws InterruptedException {
        // Annotations are added in the background, so the page's list is polled until the type
        // shows up.
        waitFor(() -> !annotations(page, type).isEmpty());
        return annotations(page, type).get(0);
    }

    private List<Annotation> inks(PageLayout page) {
        // Ink annotations on page 0 of the layout's document.
        return annotations(page, AnnotationType.INK);
    }

    /**
     * Always reads page 0 of the layout's document, whatever page the layout shows.
     */
    private List<Annotation> annotations(PageLayout page, AnnotationType type) {
        List<Annotation> inks = new ArrayList<>();
        for (Annotation annotation : page.getState().document.getAnnotationProvider().getAnnotations(0)) {
            if (annotation.getType() == type) {
                inks.add(annotation);
            }
        }
        return inks;
    }

    @Test
    public void annotationsItemDrawsInkOnThePageUntilChosenAgain() throws Exception {
        // Without this feature the tests could not create or edit annotations.
        Licence.openFeature("annotation_editing");
        PageLayout page = start();
        // Counted first because the annotated file already holds ink.
        int before = inks(page).size();
        final List<String> heard = new ArrayList<>();
        // Records each mode event in order, so the whole sequence can be checked.
        documentView().getAnnotationManager().registerAnnotationCreationModeChangeListener(new PSPDFAnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("enter");
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("change");
            }

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                heard.add("exit");
            }
        });

        chooseAnnotationsItem();
        PSPDFFragment fragment = (PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
        // The first choice of the item enters creation mode with the ink tool.
        assertEquals(AnnotationCreationMode.INK, fragment.getAnnotationCreationMode());

        // One stroke from (100, 100) to (200, 150) in the view's pixels.
        long t = SystemClock.uptimeMillis();
        // The page's top-left corner in the view's pixels; the stroke is placed relative to it.
        float left = page.getLeft() - documentView().getScrollX();
        float top = page.getTop() - documentView().getScrollY();
        touch(MotionEvent.ACTION_DOWN, left + 100, top + 100, t, t);
        // Each move steps 10 px right and 5 px down, so after ten moves the stroke is at (200,
        // 150). The down plus ten moves give the 11 points checked below.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, left + 100 + 10 * i, top + 100 + 5 * i, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, left + 200, top + 150, t, t + 120);
        // Two hundred milliseconds of looper time let the stroke be taken in before the mode ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Ending the mode makes the stroke an ink annotation on the page, in PDF coordinates.
        chooseAnnotationsItem();
        // Choosing the item a second time ends creation mode.
        assertNull(fragment.getAnnotationCreationMode());
        // Entering and then ending produce exactly enter and exit, with no change event.
        assertEquals(Arrays.asList("enter", "exit"), heard);
        List<Annotation> inks = inks(page);
        assertEquals(before + 1, inks.size());
        // The new ink is the last in the provider's list.
        InkAnnotation ink = (InkAnnotation) inks.get(inks.size() - 1);
        assertEquals(1, ink.getLines().size());
        // It has the tool's style, which stays the one used last.
        assertEquals(10f, ink.getLineWidth(), 0f);
        assertEquals(10f, documentView().getAnnotationPreferences().getThickness(AnnotationType.INK), 0f);
        assertEquals(ink.getColor(), documentView().getAnnotationPreferences().getColor(AnnotationType.INK));
        List<PointF> line = ink.getLines().get(0);
        // The up event sits exactly on the last move's position, and the count of 11 shows that it
        // added no point of its own.
        assertEquals(11, line.size());
        float[] first = {line.get(0).x, line.get(0).y};
        // Mapping the first stored point back through the page transform gives pixels relative to
        // the page, which should be the stroke's start at (100, 100), within a pixel.
        page.getPdfToViewTransformation(null).mapPoints(first);
        assertEquals(100, first[0], 1f);
        assertEquals(100, first[1], 1f);
    }

    @Test
    public void inkEndedByTheAnnotationsItemStaysInTheShownPagesRendering() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start();
        // Drawing the window lets the page render.
        View decor = activity.getWindow().getDecorView();
        // A canvas the size of the window, drawn into on each poll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Waits until a rendering exists, so the later wait can only pass once a rendering with
        // the ink in it has taken its place.
        waitFor(() -> {
            decor.draw(canvas);
            return page.getPageView().renderer.hasRendering.get();
        });
        chooseAnnotationsItem();
        long t = SystemClock.uptimeMillis();
        float left = page.getLeft() - documentView().getScrollX();
        float top = page.getTop() - documentView().getScrollY();
        // A straight stroke at page pixel row 300, from x 100 to 200.
        touch(MotionEvent.ACTION_DOWN, left + 100, top + 300, t, t);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, left + 100 + 10 * i, top + 300, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, left + 200, top + 300, t, t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chooseAnnotationsItem();

        // The page renders itself anew, with the stroke in the ink's colour where it was drawn.
        int color = documentView().getAnnotationPreferences().getColor(AnnotationType.INK);
        // Pixel (150, 300) lies in the middle of the stroke in page pixels. The wait holds until a
        // rendering shows the ink's colour there.
        waitFor(() -> page.getPageView().renderer.hasRendering.get() && page.getPageView().renderer.renderedBitmap.getPixel(150, 300) == color);
        assertEquals(color, page.getPageView().renderer.renderedBitmap.getPixel(150, 300));
    }

    @Test
    public void documentOfTwoFilesShowsTheSecondsPageAndSavesItsInkIntoThatFileOnly() throws Exception {
        Licence.openFeature("annotation_editing");
        File first = TestPdfs.create(folder.newFile(), false);
        File second = AnnotationPdfs.create(folder.newFile());
        // Starts the viewer with no document, then sets one document made of both files.
        activity = Robolectric.buildActivity(PSPDFActivity.class, new Intent(context, PSPDFActivity.class)).setup().get();
        activity.setDocument(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)), null);
        waitFor(() -> documentView() != null && documentView().getPageLayout(0) != null);
        PSPDFDocument document = documentView().getPageLayout(0).getState().document;
        // Three pages from the first file and one from the second make four, so index 3 is the
        // second file's only page.
        assertEquals(4, document.getPageCount());
        // Drawing the window moves the scrolling on.
        activity.setPage(3);
        // 360 x 640 matches the window, since at mdpi one pixel is one dp.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return activity.getPage() == 3 && documentView().getPageLayout(3) != null;
        });
        PageLayout page = documentView().getPageLayout(3);
        assertEquals(3, activity.getPage());

        // One ink stroke over the second file's page.
        chooseAnnotationsItem();
        // PDF point (300, 400) on page index 3, in the document view's pixels.
        float[] from = onScreen(page, 300, 400);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from[0], from[1], t, t);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, from[0] + 10 * i, from[1] + 5 * i, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, from[0] + 100, from[1] + 50, t, t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chooseAnnotationsItem();
        // The new ink marks the document as modified, so saveIfModified writes it out and returns
        // true.
        assertTrue(document.saveIfModified());

        try (PDDocument firstPdf = Loader.loadPDF(first); PDDocument secondPdf = Loader.loadPDF(second)) {
            // The first file still has three pages and only text note annotations, so the ink was
            // not written there.
            assertEquals(3, firstPdf.getNumberOfPages());
            for (PDPage firstPage : firstPdf.getPages()) {
                for (PDAnnotation annotation : firstPage.getAnnotations()) {
                    assertTrue(annotation instanceof PDAnnotationText);
                }
            }
            assertEquals(1, secondPdf.getNumberOfPages());
            List<PDAnnotation> inks = new ArrayList<>();
            for (PDAnnotation annotation : secondPdf.getPage(0).getAnnotations()) {
                if (annotation instanceof PDAnnotationInk) {
                    inks.add(annotation);
                }
            }
            // The second file's own ink plus the new stroke.
            assertEquals(2, inks.size());
            // The stroke starts where it was drawn on the page.
            float[] line = ((PDAnnotationInk) inks.get(1)).getInkList()[0];
            assertEquals(300, line[0], 2);
            assertEquals(400, line[1], 2);
        }
    }

    @Test
    public void selectedAnnotationEntersTheEditingModeWhoseControllerDeletesIt() throws Exception { 
        Licence.openFeature("annotation_editing");
        PageLayout page = start();
        final List<AnnotationEditingController> entered = new ArrayList<>();
        final List<AnnotationEditingController> exited = new ArrayList<>();
        documentView().getAnnotationManager().registerAnnotationEditingModeChangeListener(new PSPDFAnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                entered.add(controller);
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                exited.add(controller);
            }
        });
        // The annotated file's ink on page 0.
        Annotation ink = inks(page).get(0);
        RectF box = ink.getBoundingBox();
        float[] centre = {box.centerX(), box.centerY()};
        // Maps the box's centre from PDF points into pixels relative to the page.
        page.getPdfToViewTransformation(null).mapPoints(centre);
        long t = SystemClock.uptimeMillis();
        // The page's left and top are used without the view's scroll, which is zero right after
        // start.
        touch(MotionEvent.ACTION_DOWN, page.getLeft() + centre[0], page.getTop() + centre[1], t, t);
        touch(MotionEvent.ACTION_UP, page.getLeft() + centre[0], page.getTop() + centre[1], t, t + 40);
        // Half a second of looper time for the tap to select the annotation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The selection shows once its view has rendered the annotation.
        waitFor(() -> !entered.isEmpty());
        // Exactly one enter event, and its controller reports the tapped ink, the same object the
        // provider returned.
        assertEquals(1, entered.size());
        assertSame(ink, entered.get(0).getCurrentlySelectedAnnotation());

        // Drawn in the window, a drag from its middle moves it along (no handle there); saved, it
        // stays selected.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        final List<Annotation> saved = new ArrayList<>();
        // The updated listener fires once the moved annotation has been saved.
        documentView().getAnnotationManager().registerAnnotationUpdatedListener(saved::add);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, page.getLeft() + centre[0], page.getTop() + centre[1], t, t);
        for (int i = 1; i <= 10; i++) {
            // Each move steps 3 px across and 2 px down, so after ten moves the drag is at +30,
            // +20, where the up lands.
            touch(MotionEvent.ACTION_MOVE, page.getLeft() + centre[0] + 3 * i, page.getTop() + centre[1] + 2 * i, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, page.getLeft() + centre[0] + 30, page.getTop() + centre[1] + 20, t, t + 110);
        waitFor(() -> !saved.isEmpty());
        float[] moved = {ink.getBoundingBox().centerX(), ink.getBoundingBox().centerY()};
        page.getPdfToViewTransformation(null).mapPoints(moved);
        // The box's centre moved by the drag's 30 and 20 view pixels, within 2.
        assertEquals(centre[0] + 30, moved[0], 2);
        assertEquals(centre[1] + 20, moved[1], 2);
        // The drag did not end editing mode, and the page editor still holds the ink as selected.
        assertTrue(exited.isEmpty());
        assertSame(ink, page.getPageEditor().selectedAnnotations.get(0));
        entered.get(0).deleteCurrentlySelectedAnnotation();
        // The annotated file has one ink on page 0, so none remain once it is deleted.
        assertTrue(inks(page).isEmpty());
        // Leaving editing mode follows the deletion and is waited for before the selection is
        // checked.
        waitFor(() -> !exited.isEmpty());
        assertEquals(1, exited.size());
        assertTrue(page.getPageEditor().selectedAnnotations.isEmpty());
        // The selection view has also been taken out of the view tree.
        assertNull(page.getPageEditor().selectionView.getParent());
    }

    @Test
    public void highlightToolMarksTheTextDraggedOver() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start(TestPdfs.create(folder.newFile(), false));
        // Switches to the highlight tool through the controller.
        chooseTool(AnnotationCreationMode.HIGHLIGHT);
        final List<Annotation> added = new ArrayList<>();
        // Registered before the drag; the new highlight is expected to be reported here.
        documentView().getAnnotationManager().registerAnnotationUpdatedListener(added::add);

        // From x 100 to 200 over the first line of text (baseline 700, 14 pt), not the second.
        float[] from = onScreen(page, 100, 712);
        float[] to = onScreen(page, 200, 701);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from[0], from[1], t, t);
        for (int i = 1; i <= 5; i++) {
            // Five moves in equal steps along the straight line between the two points.
            touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, to[0], to[1], t, t + 60);
        // Waits for the highlight to appear in the page's annotation list.
        final TextMarkupAnnotation highlight = (TextMarkupAnnotation) waitFor(page, AnnotationType.HIGHLIGHT);
        waitFor(() -> !added.isEmpty());
        // The page lists the new annotation once, with the rectangle of the text dragged over.
        assertEquals(1, annotations(page, AnnotationType.HIGHLIGHT).size());
        assertSame(added.get(0), highlight);
        // A drag over one line gives a single rectangle.
        assertEquals(1, highlight.getRects().size());
        RectF rect = highlight.getRects().get(0);
        assertEquals(100, rect.left, 8);
        assertEquals(200, rect.right, 8);
        // In PDF points the top lies above the bottom, so the rectangle straddles 705; a bottom
        // above 690 keeps it off the second line.
        assertTrue(rect.top > 705 && rect.bottom < 705 && rect.bottom > 690);
        assertEquals(documentView().getAnnotationPreferences().getColor(AnnotationType.HIGHLIGHT), highlight.getColor());
    }

    @Test
    public void noteToolPutsANoteWhereThePageIsTapped() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start(TestPdfs.create(folder.newFile(), false));
        chooseTool(AnnotationCreationMode.NOTE);

        float[] at = onScreen(page, 300, 300);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(MotionEvent.ACTION_UP, at[0], at[1], t, t + 40);
        // At the top left of a 32 x 32 box around the tap, with the note tool's icon and colour.
        NoteAnnotation note = (NoteAnnotation) waitFor(page, AnnotationType.NOTE);
        // A 32 x 32 box centred on the tap: left is 300 - 16, and top is 300 + 16 because PDF y
        // grows upward.
        assertEquals(300 - 16, note.getBoundingBox().left, 1);
        assertEquals(300 + 16, note.getBoundingBox().top, 1);
        // The note tool's icon name.
        assertEquals("Note", note.getIconName());
        assertEquals(documentView().getAnnotationPreferences().getColor(AnnotationType.NOTE), note.getColor());
    }

    /** The note editor that the note tool opened, after a tap at PDF (x, y). */
    private NoteAnnotationEditor tapNote(PageLayout page, float x, float y) throws InterruptedException {
        // Taps at PDF (x, y), then waits first for the editor fragment and then for its dialog to
        // show.
        float[] at = onScreen(page, x, y);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(MotionEvent.ACTION_UP, at[0], at[1], t, t + 40);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PSPDFAnnotationEditor.FRAGMENT_EDITOR_TAG) != null);
        // The tag lookup yields the note editor, because the note tool is the active tool.
        NoteAnnotationEditor editor = (NoteAnnotationEditor) activity.getSupportFragmentManager().findFragmentByTag(PSPDFAnnotationEditor.FRAGMENT_EDITOR_TAG);
        waitFor(() -> editor.getDialog() != null && editor.getDialog().isShowing());
        return editor;
    }

    @Test
    public void noteToolOpensTheNoteEditorWhichKeepsTheTextAndDropsAnEmptyNote() throws Exception {
        Licence.openFeature("annotation_editing");
        File pdf = TestPdfs.create(folder.newFile(), false);
        PageLayout page = start(pdf);
        chooseTool(AnnotationCreationMode.NOTE);

        // The first tap creates the note and opens its editor.
        NoteAnnotationEditor editor = tapNote(page, 300, 300);
        NoteAnnotation note = (NoteAnnotation) waitFor(page, AnnotationType.NOTE);
        ((EditText) editor.getDialog().findViewById(R.id.pspdf__note_annotation_editor_contents)).setText("Hello");
        // Dismissing the editor stores the text that was typed into the note.
        editor.dismiss();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PSPDFAnnotationEditor.FRAGMENT_EDITOR_TAG) == null);
        assertEquals("Hello", note.getContents());
        // One note so far: the one just created.
        assertEquals(1, annotations(page, AnnotationType.NOTE).size());

        // A new note closed without text leaves the page again.
        tapNote(page, 100, 100).dismiss();
        // Waits until the empty second note is gone and its editor has closed, which brings the
        // count back to one.
        waitFor(() -> annotations(page, AnnotationType.NOTE).size() == 1 && activity.getSupportFragmentManager().findFragmentByTag(PSPDFAnnotationEditor.FRAGMENT_EDITOR_TAG) == null);
        assertEquals(1, annotations(page, AnnotationType.NOTE).size());
        // The note that remains is the first one.
        assertSame(note, annotations(page, AnnotationType.NOTE).get(0));

        // Leaving the viewer saves the document (autosave is on by default), with the note's text.
        viewer.pause().stop();
        // Read from a document opened fresh from the file, not from the one the viewer has in
        // memory.
        assertEquals("Hello", reopened(pdf, AnnotationType.NOTE).getContents());
    }

    @Test
    public void configuredCreatorNameGoesToNewAnnotationsAndWithoutTheInspectorNothingShowsOne() throws Exception {
        Licence.openFeature("annotation_editing");
        File pdf = TestPdfs.create(folder.newFile(), false);
        // The configuration sets a default creator name and turns the annotation inspector off.
        PageLayout page = start(PSPDFActivity.buildIntent(context, Uri.fromFile(pdf), new PSPDFActivityConfiguration.Builder(context, "unused")
                .annotationEditingConfiguration(new AnnotationEditingConfiguration.Builder(context).defaultAnnotationCreator("Ann")
                        .setAnnotationInspectorEnabled(false).build()).build()));
        AnnotationCreationController controller = chooseTool(AnnotationCreationMode.INK);

        // The toolbar has no style button, and the controller's toggle shows no inspector.
        View decor = activity.getWindow().getDecorView();
        ArrayList<View> style = new ArrayList<>();
        // Collects every view under the creation toolbar whose text or content description
        // contains the word, ignoring case.
        Views.find(decor, AnnotationCreationToolbar.class).findViewsWithText(style, "Style", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(style.isEmpty());
        // With the inspector turned off, the toggle adds no bottom sheet, even after half a
        // second.
        controller.toggleAnnotationInspector();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(Views.find(decor, BottomSheetLayout.class));

        // A stroke becomes an ink annotation with the creator name, which saving stores.
        float[] from = onScreen(page, 100, 300);
        long t = SystemClock.uptimeMillis();
        // A three-event stroke; there is no wait, because ending the mode through the item commits
        // it.
        touch(MotionEvent.ACTION_DOWN, from[0], from[1], t, t);
        touch(MotionEvent.ACTION_MOVE, from[0] + 50, from[1] + 20, t, t + 20);
        touch(MotionEvent.ACTION_UP, from[0] + 100, from[1] + 40, t, t + 40);
        chooseAnnotationsItem();
        // The new ink carries the configured creator name.
        assertEquals("Ann", inks(page).get(0).getCreator());
        viewer.pause().stop();
        // The name survives the save that leaving the viewer makes.
        assertEquals("Ann", reopened(pdf, AnnotationType.INK).getCreator());
    }

    /** The stamp picker the stamp tool shows after a tap at PDF (x, y), its grid laid out. */
    private StampPickerDialog tapStamp(PageLayout page, float x, float y) {
        // Taps at PDF (x, y) and gives the picker 400 ms of looper time to show.
        float[] at = onScreen(page, x, y);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(MotionEvent.ACTION_UP, at[0], at[1], t, t + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        StampPickerDialog picker = StampPickerDialog.findFragment(activity.getSupportFragmentManager());
        RecyclerView grid = (RecyclerView) picker.contentView.pickerView.getChildAt(0);
        // The picker's grid is measured and laid out at 720 x 2560 by hand, so that its item views
        // exist as children that can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2560);
        return picker;
    }

    /**
     * Returns a copy with left <= right and top <= bottom; PDF boxes have their top above their
     * bottom, and sorting a copy leaves the annotation's own box as it is.
     */
    private static RectF sorted(RectF box) {
        RectF copy = new RectF(box);
        copy.sort();
        return copy;
    }

    @Test
    public void stampToolShowsThePickerAndPutsThePickedStampWhereThePageWasTapped() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start(TestPdfs.create(folder.newFile(), false));
        chooseTool(AnnotationCreationMode.STAMP);
        StampPickerDialog picker = tapStamp(page, 300, 300);
        // The tap shows the picker instead of placing anything.
        assertTrue(picker.getDialog().isShowing());

        // The first stamp, "Approved": 210 x 70 around the tap, and selected.
        ((RecyclerView) picker.contentView.pickerView.getChildAt(0)).getChildAt(0).findViewById(R.id.pspdf__icon).performClick();
        // Waits until the picked stamp has been added to the page.
        StampAnnotation stamp = (StampAnnotation) waitFor(page, AnnotationType.STAMP);
        // Placing the stamp also selects it, which happens a little later.
        waitFor(() -> !page.getPageEditor().selectedAnnotations.isEmpty());
        // The subject and its localized form are both the stamp's title.
        assertEquals("Approved", stamp.getSubject());
        assertEquals("Approved", stamp.getLocalizedSubject());
        // Sorted, the box is 210 x 70 centred on (300, 300): x from 195 to 405 and y from 265 to
        // 335.
        RectF box = sorted(stamp.getBoundingBox());
        assertEquals(300 - 105, box.left, 0.1f);
        assertEquals(300 + 105, box.right, 0.1f);
        assertEquals(300 - 35, box.top, 0.1f);
        assertEquals(300 + 35, box.bottom, 0.1f);
        assertSame(stamp, page.getPageEditor().selectedAnnotations.get(0));
        // The picker is gone; the page shows the stamp's frame and its title inside it.
        assertNull(StampPickerDialog.findFragment(activity.getSupportFragmentManager()));
        // Renders page 0 with its annotations at 612 x 792 pixels, and the checks read PDF y 300
        // as bitmap row 792 - 300.
        Bitmap rendered = BitmapRenderer.renderFullPage2(new FlaggedRequest.FlaggedRequestBuilder(page.getState().document.getInternal(), 0)
                .setWidth(612).setHeight(792).setDrawAnnotations(true).build()).toBlocking().single();
        // Column 196 lies just inside the box's left edge at 195, where the frame is drawn.
        assertTrue(rendered.getPixel(196, 792 - 300) != Color.WHITE);
        int inked = 0;
        // Along the box's inner width, 205 to 394, more than ten non-white pixels show the title.
        for (int x = 205; x < 395; x++) {
            inked += rendered.getPixel(x, 792 - 300) != Color.WHITE ? 1 : 0;
        }
        assertTrue(inked > 10);
    }

    @Test
    public void stampTappedAtThePageCornerStaysOnThePage() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start(TestPdfs.create(folder.newFile(), false));
        chooseTool(AnnotationCreationMode.STAMP);
        // "Accepted" is 210 x 210; tapped 20 points from the bottom left corner, it is pushed inside.
        StampPickerDialog picker = tapStamp(page, 20, 20);
        // The item's position in the list is also used as its position among the grid's children,
        // so both are in the same order.
        int accepted = 0;
        while (!picker.contentView.getItems().get(accepted).title.equals("Accepted")) {
            accepted++;
        }
        ((RecyclerView) picker.contentView.pickerView.getChildAt(0)).getChildAt(accepted).findViewById(R.id.pspdf__icon).performClick();
        // A 210-point box centred on (20, 20) would start at -85; moved inside the page, it spans
        // 0 to 210 on both axes.
        RectF box = sorted(waitFor(page, AnnotationType.STAMP).getBoundingBox());
        assertEquals(0, box.left, 0.1f);
        assertEquals(0, box.top, 0.1f);
        assertEquals(210, box.right, 0.1f);
        assertEquals(210, box.bottom, 0.1f);
    }

    @Test
    public void customStampEntryOpensTheCreatorWhoseStampIsPlacedWithItsText() throws Exception {
        Licence.openFeature("annotation_editing");
        File pdf = TestPdfs.create(folder.newFile(), false);
        PageLayout page = start(pdf);
        chooseTool(AnnotationCreationMode.STAMP);
        StampPickerDialog picker = tapStamp(page, 300, 300);

        // The custom entry shows the creator instead of placing a stamp.
        RecyclerView grid = (RecyclerView) picker.contentView.pickerView.getChildAt(0);
        // Finds the position of the item titled Custom.
        int custom = 0;
        while (!picker.contentView.getItems().get(custom).title.equals("Custom")) {
            custom++;
        }
        grid.getChildAt(custom).findViewById(R.id.pspdf__icon).performClick();
        // Gives the picker time to switch to its creator view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(picker.contentView.isShowingCreator());
        // Choosing Custom has not placed a stamp yet.
        assertTrue(annotations(page, AnnotationType.STAMP).isEmpty());

        picker.contentView.creatorView.textField.setText("Checked");
        // The creator's floating button places the stamp with the text entered.
        picker.contentView.creatorView.findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button).performClick();
        StampAnnotation stamp = (StampAnnotation) waitFor(page, AnnotationType.STAMP);
        // The subject stays Custom, the text entered becomes the localized subject, and a subtext
        // is set.
        assertEquals("Custom", stamp.getSubject());
        assertEquals("Checked", stamp.getLocalizedSubject());
        assertTrue(stamp.getSubtext() != null);
        // Saved as the viewer is left, it keeps its text.
        viewer.pause().stop();
        StampAnnotation saved = (StampAnnotation) reopened(pdf, AnnotationType.STAMP);
        assertEquals("Checked", saved.getLocalizedSubject());
        // The subtext survives the save unchanged.
        assertEquals(stamp.getSubtext(), saved.getSubtext());
    }


    @Test
    public void creationInspectorShowsTheToolsPickersWhichSetItsStyle() throws Exception {
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        AnnotationCreationController controller = chooseTool(AnnotationCreationMode.INK);
        // The ink tool offers pickers, so the inspector has something to show.
        assertTrue(controller.shouldDisplayPicker());

        // Opens the inspector sheet through the controller rather than the toolbar.
        controller.toggleAnnotationInspector();
        View decor = activity.getWindow().getDecorView();
        // Laid out, it slides up into place from below.
        waitFor(() -> Views.find(decor, BottomSheetLayout.class) != null && Views.find(decor, BottomSheetLayout.class).getHeight() > 0
                && Views.find(decor, BottomSheetLayout.class).getTranslationY() == 0);
        // Once in place, both the colour row and the thickness slider are visible.
        assertTrue(Views.find(decor, ColorPickerInspectorView.class).isShown());
        assertTrue(Views.find(decor, SliderPickerInspectorView.class).isShown());

        // A tap on the second colour makes it the ink tool's colour, and keeps it for the next time.
        ColorPickerView colors = Views.find(decor, ColorPickerView.class);
        // The second colour of the ink tool's default palette.
        int second = documentView().getAnnotationDefaults().getAnnotationDefaultsProvider(AnnotationType.INK, AnnotationDefaultsColorProvider.class).getAvailableColors()[1];
        // Swatches of 32 dp, 8 dp apart and from the edge: the second one's middle is at (64 dp, 24 dp).
        float dp = context.getResources().getDisplayMetrics().density;
        // Worked out for the second swatch: 8 dp of edge, one 32 dp swatch and an 8 dp gap put it
        // at 48 to 80 dp, middle 64; vertically 8 + 16 = 24. mdpi makes one dp one pixel. A lone
        // ACTION_UP is enough for the picker to choose.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 64 * dp, 24 * dp, 0);
        colors.dispatchTouchEvent(up);
        assertEquals(second, controller.getColor());
        // The tool's colour is also stored in the preferences, which tearDown clears.
        assertEquals(second, documentView().getAnnotationPreferences().getColor(AnnotationType.INK));

        // The sheet lies above the page label and thumbnail bar: a slide on the window over its
        // slider sets the thickness.
        SeekBar slider = Views.find(Views.find(decor, SliderPickerInspectorView.class), SeekBar.class);
        int[] at = new int[2];
        // The slider's position in the window, since the events go to the decor view.
        slider.getLocationInWindow(at);
        float thickness = controller.getThickness();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Sent in the order DOWN, MOVE, UP, the x position is (action + 5) / 10 of the
            // slider's width: DOWN (0) at 50%, MOVE (2) at 70%, UP (1) at 60%. Event times also
            // come from the action constant, t + 20 × action.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * action, action, at[0] + slider.getWidth() * (action + 5) / 10f, at[1] + slider.getHeight() / 2f, 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
        // Any change of thickness shows that the slider reached the controller.
        assertTrue(controller.getThickness() != thickness);

        // A second toggle takes the sheet away, and the colour picker with it.
        controller.toggleAnnotationInspector();
        waitFor(() -> Views.find(decor, BottomSheetLayout.class) == null);
        assertNull(Views.find(decor, ColorPickerInspectorView.class));
    }

    @Test
    public void editingInspectorShowsTheSelectedAnnotationsPickersWhichChangeIt() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start();
        final List<AnnotationEditingController> entered = new ArrayList<>();
        documentView().getAnnotationManager().registerAnnotationEditingModeChangeListener(new PSPDFAnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                entered.add(controller);
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
            }
        });
        Annotation ink = inks(page).get(0);
        float[] centre = {ink.getBoundingBox().centerX(), ink.getBoundingBox().centerY()};
        page.getPdfToViewTransformation(null).mapPoints(centre);
        long t = SystemClock.uptimeMillis();
        // Taps the ink's centre to select it and enter editing mode; as elsewhere, the scroll is
        // zero after start.
        touch(MotionEvent.ACTION_DOWN, page.getLeft() + centre[0], page.getTop() + centre[1], t, t);
        touch(MotionEvent.ACTION_UP, page.getLeft() + centre[0], page.getTop() + centre[1], t, t + 40);
        waitFor(() -> !entered.isEmpty());

        // The inspector here belongs to editing mode, so it acts on the selected annotation.
        entered.get(0).toggleAnnotationInspector();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> Views.find(decor, BottomSheetLayout.class) != null && Views.find(decor, BottomSheetLayout.class).getHeight() > 0
                && Views.find(decor, BottomSheetLayout.class).getTranslationY() == 0);
        assertTrue(Views.find(decor, SliderPickerInspectorView.class).isShown());
        int second = documentView().getAnnotationDefaults().getAnnotationDefaultsProvider(AnnotationType.INK, AnnotationDefaultsColorProvider.class).getAvailableColors()[1];
        float dp = context.getResources().getDisplayMetrics().density;
        // The second swatch's middle, worked out as in the creation inspector test.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 64 * dp, 24 * dp, 0);
        final List<Annotation> saved = new ArrayList<>();
        documentView().getAnnotationManager().registerAnnotationUpdatedListener(saved::add);
        Views.find(decor, ColorPickerView.class).dispatchTouchEvent(up);
        // The colour changes on the selected annotation itself.
        assertEquals(second, ink.getColor());
        // Saved, it stays selected in the editing mode, whose controller still deletes it.
        waitFor(() -> !saved.isEmpty());
        // Saving the change did not end the selection.
        assertSame(ink, entered.get(0).getCurrentlySelectedAnnotation());
        entered.get(0).deleteCurrentlySelectedAnnotation();
        // The controller can still delete it, which leaves page 0 without ink.
        assertTrue(inks(page).isEmpty());
    }

    @Test
    public void freeTextToolPutsATextBoxWhereThePageIsTappedAndSelectsIt() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = start(TestPdfs.create(folder.newFile(), false));
        chooseTool(AnnotationCreationMode.FREETEXT);

        float[] at = onScreen(page, 300, 300);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(MotionEvent.ACTION_UP, at[0], at[1], t, t + 40);
        // Gives the tap time to create the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        final FreeTextAnnotation freeText = (FreeTextAnnotation) waitFor(page, AnnotationType.FREETEXT);
        // Placing the box also selects it, which happens a little later.
        waitFor(() -> !page.getPageEditor().selectedAnnotations.isEmpty());

        // Its top left is at the tap; it has the tool's text colour and size, and is selected.
        assertEquals(300, freeText.getBoundingBox().left, 1);
        // The top equals the tap's y, so the box reaches down from the tap in PDF space.
        assertEquals(300, freeText.getBoundingBox().top, 1);
        assertEquals(documentView().getAnnotationPreferences().getColor(AnnotationType.FREETEXT), freeText.getTextColor());
        // Half a point of tolerance for the stored text size.
        assertEquals(documentView().getAnnotationPreferences().getTextSize(AnnotationType.FREETEXT), freeText.getTextSize(), 0.5f);
        assertSame(freeText, page.getPageEditor().selectedAnnotations.get(0));

        // The box has the focus and takes the keyboard's text; a tap into it keeps it.
        FreeTextEditor editor = Views.find(activity.getWindow().getDecorView(), FreeTextEditor.class);
        // The free text editor took the focus.
        assertTrue(editor.hasFocus());
        // Sends the text through an input connection, as a soft keyboard would.
        editor.onCreateInputConnection(new EditorInfo()).commitText("Hello", 1);
        float[] inside = onScreen(page, freeText.getBoundingBox().centerX(), freeText.getBoundingBox().centerY());
        // Times one second after the first tap make this a separate gesture.
        touch(MotionEvent.ACTION_DOWN, inside[0], inside[1], t + 1000, t + 1000);
        touch(MotionEvent.ACTION_UP, inside[0], inside[1], t + 1000, t + 1040);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Ending the mode through the item commits the typed text.
        chooseAnnotationsItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Still a single free text, so the tap inside the box created no second one.
        assertEquals(1, annotations(page, AnnotationType.FREETEXT).size());
        assertEquals("Hello", annotations(page, AnnotationType.FREETEXT).get(0).getContents());
    }

    /** A touch moving from (fromX, fromY) to (toX, toY) of the window, sent to the activity's window. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // Sends eleven events in equal tenths of the way: step 0 is DOWN at t, step 10 is UP at t
        // + 140, and the steps between are MOVE at t + 40 + 10 × i. With both ends equal it is a
        // tap.
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + (i == 0 ? 0 : 40 + 10 * i), action, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }
        // Half a second of looper time for any animation or mode change it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap at (x, y) of the view, sent to the activity's window. */
    private void tap(View view, float x, float y) {
        // Turns (x, y) relative to the view into window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(at[0] + x, at[1] + y, at[0] + x, at[1] + y);
    }

    private void tap(View view) {
        // Taps the middle of the view.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Returns the first view under root whose text or content description contains the word,
     * ignoring case, cast to Button.
     */
    private static Button button(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /** On a tablet, where the toolbar's buttons fit across the screen. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-mdpi")
    public void toolbarSwitchesTheToolShowsTheInspectorAndItsColourDetailAndEndsTheMode() throws Exception {
        // At 1024 x 768 dp the toolbar's buttons fit across the screen, so each tool has its own
        // button.
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        final List<String> heard = new ArrayList<>();
        // For each lifecycle event, records whether the toolbar has a parent yet.
        activity.setOnContextualToolbarLifecycleListener(new ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener() {
            @Override
            public void onPrepareContextualToolbar(@NonNull AnnotationCreationToolbar toolbar) {
                heard.add("prepare " + (toolbar.getParent() == null));
            }

            @Override
            public void onShowContextualToolbar(@NonNull AnnotationCreationToolbar toolbar) {
                heard.add("show " + (toolbar.getParent() == null));
            }

            @Override
            public void onRemoveContextualToolbar(@NonNull AnnotationCreationToolbar toolbar) {
                heard.add("remove " + (toolbar.getParent() == null));
            }
        });
        chooseAnnotationsItem();
        View decor = activity.getWindow().getDecorView();
        AnnotationCreationToolbar toolbar = Views.find(decor, AnnotationCreationToolbar.class);
        waitFor(() -> toolbar.getHeight() > 0);
        // Prepared before it is attached (no parent), shown after it is attached.
        assertEquals(Arrays.asList("prepare true", "show false"), heard);
        // Ink is the tool chosen first, and its button is marked.
        assertTrue(button(toolbar, "Ink").isSelected());

        PSPDFFragment fragment = (PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
        // Tapping Note switches the fragment's tool and moves the mark from Ink to Note.
        tap(button(toolbar, "Note"));
        assertEquals(AnnotationCreationMode.NOTE, fragment.getAnnotationCreationMode());
        assertTrue(button(toolbar, "Note").isSelected());
        assertFalse(button(toolbar, "Ink").isSelected());

        // Back at ink, the style button shows its pickers; the colour row's button shows all colours.
        tap(button(toolbar, "Ink"));
        // With ink chosen again, Style opens the inspector sheet.
        tap(button(toolbar, "Style"));
        waitFor(() -> Views.find(decor, BottomSheetLayout.class) != null && Views.find(decor, BottomSheetLayout.class).getTranslationY() == 0);
        // More colors swaps the colour row for the detail view with all colours.
        tap(button(Views.find(decor, ColorPickerInspectorView.class), "More colors"));
        waitFor(() -> Views.find(decor, ColorPickerInspectorDetailView.class) != null && Views.find(decor, ColorPickerInspectorDetailView.class).getHeight() > 0);
        assertNull(Views.find(decor, ColorPickerInspectorView.class));

        // Swatches of 32 dp, 8 dp apart and from the edge: the third one's middle is at (104 dp, 24 dp).
        float dp = context.getResources().getDisplayMetrics().density;
        // The third swatch's middle: 8 + 2 × (32 + 8) + 16 = 104 dp across, 24 dp down.
        tap(Views.find(Views.find(decor, ColorPickerInspectorDetailView.class), ColorPickerView.class), 104 * dp, 24 * dp);
        int third = documentView().getAnnotationDefaults().getAnnotationDefaultsProvider(AnnotationType.INK, AnnotationDefaultsColorProvider.class).getAvailableColors()[2];
        // The chosen colour reaches both the controller and the stored preferences.
        assertEquals(third, fragment.getAnnotationCreationController().getColor());
        assertEquals(third, documentView().getAnnotationPreferences().getColor(AnnotationType.INK));
        // Choosing a colour in the detail view brings the colour row back.
        assertTrue(Views.find(decor, ColorPickerInspectorView.class).isShown());
        assertNull(Views.find(decor, ColorPickerInspectorDetailView.class));

        // Done ends the mode and removes the toolbar; remove is reported once the toolbar has no
        // parent.
        tap(button(toolbar, "Done"));
        assertNull(fragment.getAnnotationCreationMode());
        assertNull(Views.find(decor, AnnotationCreationToolbar.class));
        assertEquals(Arrays.asList("prepare true", "show false", "remove true"), heard);
    }

    @Test
    public void toolbarMarksTheToolChosenThroughTheController() throws Exception {
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        // The tool is chosen through the controller, not the toolbar, yet the toolbar follows.
        chooseTool(AnnotationCreationMode.HIGHLIGHT);
        AnnotationCreationToolbar toolbar = Views.find(activity.getWindow().getDecorView(), AnnotationCreationToolbar.class);
        assertTrue(button(toolbar, "Highlight").isSelected());
        assertFalse(button(toolbar, "Ink").isSelected());
    }

    /** The annotations item chosen, and the creation toolbar once it is laid out. */
    private AnnotationCreationToolbar showToolbar() throws InterruptedException {
        // Enters creation mode and waits until the toolbar has been laid out.
        chooseAnnotationsItem();
        AnnotationCreationToolbar toolbar = Views.find(activity.getWindow().getDecorView(), AnnotationCreationToolbar.class);
        waitFor(() -> toolbar.getHeight() > 0);
        return toolbar;
    }

    private BottomSheetLayout sheet() {
        // null while no inspector sheet is shown.
        return Views.find(activity.getWindow().getDecorView(), BottomSheetLayout.class);
    }

    /** The toolbar's Style button, tapped, and the inspector sheet once it has slid into place. */
    private BottomSheetLayout openSheet(AnnotationCreationToolbar toolbar) throws InterruptedException {
        // Taps Style and waits until the sheet is laid out and has finished sliding in.
        tap(button(toolbar, "Style"));
        waitFor(() -> sheet() != null && sheet().getHeight() > 0 && sheet().getTranslationY() == 0);
        return sheet();
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-mdpi")
    public void doneClosesTheInspectorSheet() throws Exception {
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        AnnotationCreationToolbar toolbar = showToolbar();
        openSheet(toolbar);
        tap(button(toolbar, "Done"));
        // The sheet goes away after Done, with an animation, so the test waits for it.
        waitFor(() -> sheet() == null);
        assertNull(sheet());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-mdpi")
    public void inspectorSheetOpensAboveTheToolbarDockedAtTheBottom() throws Exception {
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        AnnotationCreationToolbar toolbar = showToolbar();
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        // Drags the toolbar from its middle to half a toolbar height above the window's bottom,
        // which docks it there.
        drag(100, at[1] + toolbar.getHeight() / 2f, 100, activity.getWindow().getDecorView().getHeight() - toolbar.getHeight() / 2f);
        BottomSheetLayout sheet = openSheet(toolbar);
        int[] sheetAt = new int[2];
        sheet.getLocationInWindow(sheetAt);
        toolbar.getLocationInWindow(at);
        // The sheet's bottom edge is at or above the toolbar's top, so the sheet does not cover
        // the toolbar.
        assertTrue(sheetAt[1] + sheet.getHeight() <= at[1]);
        // Style stays reachable: tapped again, it closes the sheet.
        tap(button(toolbar, "Style"));
        waitFor(() -> sheet() == null);
        assertNull(sheet());
    }

    @Test
    public void toolbarDraggedIntoTheLowerHalfDocksAtTheBottom() throws Exception {
        Licence.openFeature("annotation_editing");
        start(TestPdfs.create(folder.newFile(), false));
        final List<ToolbarCoordinatorLayout.Position> docked = new ArrayList<>();
        // Records each position the toolbar docks at.
        activity.setOnContextualToolbarMovementListener((toolbar, position) -> docked.add(position));
        chooseAnnotationsItem();
        View decor = activity.getWindow().getDecorView();
        AnnotationCreationToolbar toolbar = Views.find(decor, AnnotationCreationToolbar.class);
        waitFor(() -> toolbar.getHeight() > 0);
        ToolbarCoordinatorLayout coordinator = Views.find(decor, ToolbarCoordinatorLayout.class);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        // The toolbar's vertical middle in window coordinates, where both drags start.
        float y = at[1] + toolbar.getHeight() / 2f;

        // Let go in the upper half, it goes back; in the lower half, it docks at the bottom.
        drag(100, y, 100, y + coordinator.getHeight() / 4f);
        assertEquals(0, toolbar.getTop());
        assertTrue(docked.isEmpty());
        // A drag of three quarters ends in the lower half: the toolbar sits flush with the
        // coordinator's bottom, with no translation left over.
        drag(100, y, 100, y + coordinator.getHeight() * 3 / 4f);
        assertEquals(coordinator.getHeight(), toolbar.getBottom());
        assertEquals(0, toolbar.getTranslationY(), 0f);
        // The listener heard the bottom docking exactly once.
        assertEquals(Arrays.asList(ToolbarCoordinatorLayout.Position.BOTTOM), docked);
        // The drag started on a button did not tap it.
        assertEquals(AnnotationCreationMode.INK, ((PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment")).getAnnotationCreationMode());
    }
}
