/*
 * Robolectric tests that open a generated PDF in a DocumentView with 16-pixel page padding, place
 * it in an activity window of 360 by 600, and drive its PageViewController directly through down,
 * fling, scroll-end, snap and scale calls. The settle helper plays animations forward frame by
 * frame so that positions can be asserted after each gesture. The tests check paged snapping,
 * continuous spacing under zoom, the refusal of an unwanted long press, and zoom limits in every
 * scroll mode.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.TestPdfs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The layout strategies and controllers behind the document view: page places, snapping, zoom limits. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private DocumentView view(PSPDFConfiguration.Builder builder) throws Exception {
        Uri uri = Uri.fromFile(TestPdfs.create(folder.newFile(), false));
        DocumentView view = new DocumentView(context);
        // Every builder passed in gets the 16-pixel padding, so each slot and spacing sum in these
        // tests includes 16.
        view.setDocument(PSPDFKit.openDocument(context, uri, null), builder.pagePadding(16).build());
        // In a window, so that what the view posts runs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(360, 600));
        // Idling runs the layout work the view posted, so page positions exist before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Lets the controller's scrolling and zoom animations run to their end, frame by frame. */
    private static void settle(DocumentView view) {
        // Sixty frames of 16 ms give about one second of looper time. Calling computeScroll after
        // each frame applies the next scroll position, as a drawing pass would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void pagedSnapsToTheSlotUnderTheViewCentreAfterADrag() throws Exception {
        DocumentView view = view(new PSPDFConfiguration.Builder("key"));
        PageViewController controller = view.getController();
        // One view-wide slot per page, the padding between slots.
        assertEquals(360 + 16, controller.getPageViewX(1) - controller.getPageViewX(0));

        // A short drag springs back; one past the slot's middle moves on to the next page.
        controller.onDown();
        // The value 100 counts as the short drag: after the snap, scrollX is back at 0 and the
        // page is still 0.
        controller.canFling(100, 0);
        settle(view);
        // The drag is settled before the scroll ends, and the snap gets its own settle, so its
        // animation reaches the slot before the asserts.
        controller.onScrollEnd(true);
        controller.snapAfterScroll();
        settle(view);
        assertEquals(0, view.getScrollX());
        assertEquals(0, view.getPage());

        controller.onDown();
        // The value 250 carries the view past the middle of the 376-pixel slot, which is at 188.
        controller.canFling(250, 0);
        settle(view);
        controller.onScrollEnd(true);
        controller.snapAfterScroll();
        settle(view);
        // 376 is the view width of 360 plus the padding of 16, the start of page 1's slot.
        assertEquals(376, view.getScrollX());
        assertEquals(1, view.getPage());
    }

    @Test
    public void continuousKeepsThePaddingUnscaledAndReportsThePageAtTheCentre() throws Exception {
        DocumentView view = view(new PSPDFConfiguration.Builder("key").scrollMode(PageScrollMode.CONTINUOUS).scrollDirection(PageScrollDirection.VERTICAL));
        PageViewController controller = view.getController();
        int pageHeight = controller.getPageHeight(0);
        // In vertical continuous mode, the step from one page to the next is the page height plus
        // the padding.
        assertEquals(pageHeight + 16, controller.getPageViewY(1) - controller.getPageViewY(0));

        // The focus 180, 300 is the centre of the 360-by-600 view.
        controller.onScaleBegin(1f, 180, 300);
        controller.onScale(2f, 180, 300);
        // At zoom 2 only the page height doubles and the padding stays 16, so a 500-pixel page
        // gives 1016. The delta of 1 allows for rounding.
        assertEquals(2 * pageHeight + 16, controller.getPageViewY(1) - controller.getPageViewY(0), 1);

        controller.onScaleEnd(2f);
        view.setPage(2, false);
        settle(view);
        // The page is still reported correctly at zoom 2, after the scale has ended.
        assertEquals(2, view.getPage());
    }

    /** A page whose layers take no long press leaves it to the gestures below it. */
    @Test
    public void pageTakesNoLongPressThatNoneOfItsLayersWants() throws Exception {
        DocumentView view = view(new PSPDFConfiguration.Builder("key"));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // The down event at 100, 100 tests whether the page view's gesture receiver accepts a long
        // press, and it must answer false.
        assertFalse(view.getPageLayout(0).getPageView().getGestureReceiver().acceptsGesture(GestureType.LongPress, down));
    }

    @Test
    public void zoomStaysWithinItsLimitsAndBouncesBackFromBelowThePage() throws Exception {
        for (PageScrollMode mode : PageScrollMode.values()) {
            DocumentView view = view(new PSPDFConfiguration.Builder("key").scrollMode(mode).maxZoomScale(4f));
            PageViewController controller = view.getController();
            controller.onScaleBegin(1f, 180, 300);
            // A scale of 10 is clamped exactly to the maximum of 4 in each mode.
            controller.onScale(10f, 180, 300);
            assertEquals(mode.name(), 4f, controller.getZoomForPage(0), 0f);
            // A scale of 0.01 stops at BOUNCE_MIN_ZOOM, below the page fit of 1.
            controller.onScale(0.01f, 180, 300);
            assertEquals(mode.name(), DocumentView.BOUNCE_MIN_ZOOM, controller.getZoomForPage(0), 0f);
            controller.onScaleEnd(controller.getZoomForPage(0));
            controller.onScrollEnd(true);
            settle(view);
            // After the scale and scroll end and the view settles, the zoom springs back to 1,
            // within 0.01.
            assertEquals(mode.name(), 1f, controller.getZoomForPage(0), 0.01f);
        }

        // Without the bounce the page is the smallest zoom.
        DocumentView view = view(new PSPDFConfiguration.Builder("key").zoomOutBounce(false));
        view.getController().onScaleBegin(1f, 180, 300);
        view.getController().onScale(0.01f, 180, 300);
        // With zoomOutBounce off, the same 0.01 scale stops at exactly 1.
        assertEquals(1f, view.getController().getZoomForPage(0), 0f);
    }
}
