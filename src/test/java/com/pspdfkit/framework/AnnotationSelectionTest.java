/*
 * Robolectric tests that open a PDF of annotations in a DocumentView, send it synthetic touches
 * and check the first page's selection controller and the annotations' bounding boxes. Touch
 * points come from mapping an annotation's PDF box through the page's PDF-to-view matrix and the
 * page's place in the scrolled view. After each gesture the main looper is advanced so the view
 * handles it before the checks. Editing sits behind a licence feature, which a test opens through
 * Licence and the teardown clears.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selecting an annotation on a page by a tap, moving it by a drag and ending the selection. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationSelectionTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by page and read by the touch helpers, so page must run first in each test.
     */
    private DocumentView view;

    @After
    public void tearDown() {
        // Clears the cache that holds opened licence features, so a feature opened in one test
        // cannot make the licence-free test select.
        GlobalState.getCache().clear();
    }

    private PageLayout page() throws Exception {
        Uri uri = Uri.fromFile(AnnotationPdfs.create(folder.newFile()));
        view = new DocumentView(context);
        view.setDocument(PSPDFKit.openDocument(context, uri, null), new PSPDFConfiguration.Builder("key").build());
        // The view is laid out at 360 by 600 pixels in a fresh activity. The looper then advances
        // 100 ms before the first page is fetched.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(360, 600));
        idle(100);
        return view.getPageLayout(0);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Annotation ink(PageLayout page) {
        return first(page, AnnotationType.INK);
    }

    /**
     * Searches only page index 0 and returns the first annotation of that type in provider order.
     * It fails the test if there is none.
     */
    private Annotation first(PageLayout page, AnnotationType type) {
        for (Annotation annotation : page.getState().document.getAnnotationProvider().getAnnotations(0)) {
            if (annotation.getType() == type) {
                return annotation;
            }
        }
        throw new AssertionError("no annotation of type " + type);
    }

    /** The annotation's centre in the document view's pixels. */
    private float[] centre(PageLayout page, Annotation annotation) {
        RectF box = annotation.getBoundingBox();
        float[] point = {box.centerX(), box.centerY()};
        // mapPoints turns the PDF point into page pixels. Adding the page's offset and subtracting
        // the scroll gives the document view's coordinates, which dispatchTouchEvent expects.
        page.getPdfToViewTransformation(new Matrix()).mapPoints(point);
        point[0] += page.getLeft() - view.getScrollX();
        point[1] += page.getTop() - view.getScrollY();
        return point;
    }

    private void touch(int action, float x, float y, long downTime, long time) {
        // A single-pointer event with no meta state. It is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float[] at) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        // The up follows the down 40 ms later at the same point. The 500 ms idle lets the view
        // finish handling it before the checks.
        touch(MotionEvent.ACTION_UP, at[0], at[1], t, t + 40);
        idle(500);
    }

    private void drag(float[] from, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from[0], from[1], t, t);
        // Five moves at equal steps 10 ms apart: for dx = 40 the x offsets are 8, 16, 24, 32 and
        // 40. The up then lands at the end point at 60 ms.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, from[0] + dx * i / 5, from[1] + dy * i / 5, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy, t, t + 60);
        idle(500);
    }

    @Test
    public void tapSelectsAnAnnotationADragMovesItAndATapBesideEndsTheSelection() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = page();
        Annotation ink = ink(page);
        RectF before = ink.getBoundingBox();

        tap(centre(page, ink));
        SelectionController editor = page.getPageEditor();
        // The tap selects exactly that annotation and places the selection view inside the page
        // layout.
        assertEquals(1, editor.selectedAnnotations.size());
        assertSame(ink, editor.selectedAnnotations.get(0));
        assertSame(page, editor.selectionView.getParent());

        // A drag of 40 px to the right and 20 px down moves the annotation by as much in PDF
        // units (page y runs upwards).
        float scale = page.getPdfToViewTransformation(new Matrix()).mapRadius(1f);
        drag(centre(page, ink), 40, 20);
        RectF after = ink.getBoundingBox();
        assertEquals(before.centerX() + 40 / scale, after.centerX(), 0.5f);
        assertEquals(before.centerY() - 20 / scale, after.centerY(), 0.5f);

        // A tap on empty space ends the selection.
        tap(new float[] {20, 20});
        assertTrue(editor.selectedAnnotations.isEmpty());
        assertNull(editor.selectionView.getParent());
    }

    @Test
    public void withoutTheLicenceATapSelectsNothing() throws Exception {
        PageLayout page = page();
        tap(centre(page, ink(page)));
        // Without the feature the page still has its controller, but nothing is selected and the
        // selection view stays detached.
        assertNotNull(page.getPageEditor());
        assertTrue(page.getPageEditor().selectedAnnotations.isEmpty());
        assertNull(page.getPageEditor().selectionView.getParent());
    }

    @Test
    public void dragOnACornerHandleResizesTheAnnotationFromTheOppositeCorner() throws Exception {
        Licence.openFeature("annotation_editing");
        PageLayout page = page();
        Annotation stamp = first(page, AnnotationType.STAMP);
        RectF before = stamp.getBoundingBox();
        tap(centre(page, stamp));
        AnnotationSelectionView selection = page.getPageEditor().selectionView;
        // A drawing pass places the handles and sizes their touch areas.
        selection.draw(new Canvas(Bitmap.createBitmap(selection.getWidth(), selection.getHeight(), Bitmap.Config.ARGB_8888)));
        // Handle points are relative to the selection view. The drag start therefore adds the
        // selection view's place within the page and the page's place in the scrolled view.
        Point handle = selection.handlePoints.get(AnnotationSelectionView.ResizeHandle.BOTTOM_RIGHT);
        drag(new float[] {page.getLeft() - view.getScrollX() + selection.getLeft() + handle.x,
                page.getTop() - view.getScrollY() + selection.getTop() + handle.y}, 60, 20);

        // The top left corner stays; the box grows, keeping its proportions.
        RectF after = stamp.getBoundingBox();
        assertEquals(before.left, after.left, 0.5f);
        assertEquals(before.top, after.top, 0.5f);
        assertTrue(after.width() > before.width() + 50);
        // The width-to-height ratio may change by at most 0.05, so a 60 by 20 drag grows the box
        // without distorting it.
        assertEquals(before.width() / before.height(), after.width() / after.height(), 0.05f);
    }
}
