/*
 * Drives the PDF viewer activity end to end under Robolectric with native graphics, on a 360 by
 * 640 dp screen. Each test writes a PDF into a temporary folder, starts the activity through an
 * intent, and then alternates main looper time with drawing passes until the wanted page is
 * rendered. It then checks views, events, menus and pixel colours. Touches go either straight to
 * the document view in its own coordinates, or to the activity at a point of the page given in PDF
 * coordinates. The controller, activity and canvas fields are shared by the helpers and must be
 * reset whenever the activity is replaced.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.events.Events;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.Licence;
import com.pspdfkit.framework.LoadingView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer as the program starts it: the activity on a PDF, its intent carrying the configuration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ViewerTest {

    /**
     * Holds each test's PDFs; the rule deletes them after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Drives the lifecycle of the activity last started; finish and recreation go through it.
     */
    private ActivityController<PSPDFActivity> controller;
    /**
     * The current activity instance that all helpers read; it must be reassigned after recreation,
     * or they would work on the destroyed one.
     */
    private PSPDFActivity activity;
    /**
     * Cached drawing surface sized to the window on first use; it is set back to null whenever the
     * window changes so that frame builds a new one.
     */
    private Canvas canvas;

    /**
     * Clears the global cache so documents and renderings do not carry over to the next test, and
     * resets the Rx hooks so the scheduler override of the loading test does not leak.
     */
    @After
    public void tearDown() {
        GlobalState.getCache().clear();
        RxJavaHooks.reset();
    }

    /**
     * Returns a fresh builder on each call, so no settings carry over between starts.
     */
    private PSPDFActivityConfiguration.Builder builder() {
        return new PSPDFActivityConfiguration.Builder(context, "unused");
    }

    /**
     * With a null configuration, builds a plain view intent for the file, as an outside app would
     * send it; otherwise it uses the activity's own intent builder. setup() runs create, start and
     * resume and makes the activity visible before returning.
     */
    private PSPDFActivity start(boolean encrypted, PSPDFActivityConfiguration configuration) throws Exception {
        File pdf = TestPdfs.create(folder.newFile(), encrypted);
        Intent intent = configuration == null
                ? new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf), context, PSPDFActivity.class)
                : PSPDFActivity.buildIntent(context, Uri.fromFile(pdf), configuration);
        controller = Robolectric.buildActivity(PSPDFActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Frames (main thread work, then a drawing pass) until the page is rendered and the view settled. */
    private void showPage(int page) throws InterruptedException {
        // Wall-clock limit of 30 seconds: the assertion fails the test instead of looping forever
        // if the page never renders.
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            frame();
            assertTrue("page " + page + " shown in time", System.currentTimeMillis() < deadline);
        } while (!rendered(page));
        // Twenty more frames, about 320 ms of looper time, let layout and animations finish after
        // the first rendering.
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    /**
     * True only when the page's layout exists, the activity reports that page as current and its
     * renderer has finished a rendering; the document view is null until the document has loaded.
     */
    private boolean rendered(int page) {
        DocumentView view = documentView();
        PageLayout layout = view == null ? null : view.getPageLayout(page);
        return layout != null && activity.getPage() == page && layout.getPageView().renderer.hasRendering.get();
    }

    /**
     * The window must already be laid out on the first call, since the canvas takes its size.
     */
    private void frame() throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        if (canvas == null) {
            canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        }
        // Advances the paused main looper by one 16 ms frame, running the tasks due in that time.
        // The draw pass then lets the pages start rendering, and the short real sleep gives
        // background threads time to work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        window.draw(canvas);
        Thread.sleep(5);
    }

    /**
     * Looked up anew on each call, so it always belongs to the current activity's window.
     */
    private DocumentView documentView() {
        return Views.find(activity.getWindow().getDecorView(), DocumentView.class);
    }


    /**
     * Dispatches straight to the document view, so the coordinates are in that view's space and
     * the activity's own touch handling is skipped; the event is recycled after dispatch.
     */
    private void touch(int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        documentView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two taps that start 120 ms apart, each lasting 50 ms or 40 ms with its own down time, so the
     * gesture detector sees them as a double tap and not as two single taps.
     */
    private void doubleTap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(MotionEvent.ACTION_UP, x, y, t, t + 50);
        touch(MotionEvent.ACTION_DOWN, x, y, t + 120, t + 120);
        touch(MotionEvent.ACTION_UP, x, y, t + 120, t + 160);
    }

    /**
     * Five move events 10 ms apart; for example, from x 60 to 320 they fall at 112, 164, 216, 268
     * and 320, and the up follows at 60 ms.
     */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, fromX, fromY, t, t);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, t, t + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, toX, toY, t, t + 60);
    }

    /**
     * Counts exact ARGB matches in a fresh drawing of the view; anti-aliased edges do not match,
     * so callers check against loose thresholds.
     */
    private static int countColor(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void startsOnThePdfShowingTheLoadingViewThenThePage() throws Exception {
        // The document opens in the background: held back here until the loading view was seen.
        final TestScheduler background = new TestScheduler();
        // Sends all work scheduled on Rx's IO scheduler to the test scheduler, where it waits
        // until triggerActions.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return background;
            }
        });
        start(false, null);
        // The document has not loaded yet, so only the loading view is visible.
        LoadingView loading = Views.find(activity.getWindow().getDecorView(), LoadingView.class);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, documentView().getVisibility());

        // Runs the queued document opening; the page still needs frames before it renders.
        background.triggerActions();
        showPage(0);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Test Document", activity.getTitle().toString());
        // Page 1's red box is on screen.
        assertTrue(countColor(activity.getWindow().getDecorView(), Color.RED) > 1000);
    }

    /**
     * The page number overlay, whose text is the page label followed by the one-based index and
     * the page count, such as "i (1 / 3)".
     */
    private TextView overlay() {
        return (TextView) activity.findViewById(R.id.pspdf__activity_page_overlay);
    }

    /**
     * Runs the activity to destroy so the next start in a loop begins with a fresh one, and drops
     * the canvas because the next window may differ.
     */
    private void finish() {
        controller.pause().stop().destroy();
        canvas = null;
    }

    @Test
    public void pagesThroughInEachScrollModeAndDirection() throws Exception {
        // Every scroll mode is combined with every direction, and each pair gets its own activity.
        for (PageScrollMode mode : PageScrollMode.values()) {
            for (PageScrollDirection direction : PageScrollDirection.values()) {
                start(false, builder().scrollMode(mode).scrollDirection(direction).build());
                showPage(0);
                assertEquals("i (1 / 3)", overlay().getText().toString());
                final List<Integer> changes = new ArrayList<>();
                // Subscribed after the first page is shown, so only changes caused by setPage or
                // the swipe are recorded; only the last entry is checked, so pages passed in
                // between are allowed.
                documentView().getEventBus().eventsWithType(Events.OnPageChanged.class).subscribe(new Action1<Events.OnPageChanged>() {
                    @Override
                    public void call(Events.OnPageChanged event) {
                        changes.add(event.pageIndex);
                    }
                });

                activity.setPage(2);
                showPage(2);
                assertEquals(mode + " " + direction, 2, (int) changes.get(changes.size() - 1));
                assertEquals("P-1 (3 / 3)", overlay().getText().toString());

                // Only per-page mode is checked for a swipe; horizontally it moves left to right
                // across most of the 360 dp width, and vertically it moves top to bottom.
                if (mode == PageScrollMode.PER_PAGE) {
                    // A swipe towards the previous page turns back one page.
                    if (direction == PageScrollDirection.HORIZONTAL) {
                        swipe(60, 300, 320, 300);
                    } else {
                        swipe(180, 100, 180, 500);
                    }
                    showPage(1);
                    assertEquals("ii (2 / 3)", overlay().getText().toString());
                }
                finish();
            }
        }
    }

    @Test
    public void zoomsByDoubleTapWithinTheMaximumAndStartsAtTheStartZoom() throws Exception {
        start(false, builder().maxZoomScale(2f).build());
        showPage(0);
        final List<Float> zooms = new ArrayList<>();
        // Records each zoom change, so the count can show that each double tap gave exactly one
        // event.
        documentView().getEventBus().eventsWithType(Events.OnZoomScaleFactorChanged.class).subscribe(new Action1<Events.OnZoomScaleFactorChanged>() {
            @Override
            public void call(Events.OnZoomScaleFactorChanged event) {
                zooms.add(event.zoomScaleFactor);
            }
        });
        doubleTap(180, 300);
        showPage(0);
        // A double tap zooms in by 2.5, kept to the maximum of 2; another one zooms back out.
        assertEquals(2f, documentView().getZoomScale(0), 0.01f);
        doubleTap(180, 300);
        showPage(0);
        assertEquals(1f, documentView().getZoomScale(0), 0.01f);
        assertEquals(2, zooms.size());
        assertEquals(2f, zooms.get(0), 0.01f);
        assertEquals(1f, zooms.get(1), 0.01f);
        finish();

        // A second activity in the same test; start overwrites the controller and activity fields.
        start(false, builder().startZoomScale(1.5f).build());
        showPage(0);
        assertEquals(1.5f, documentView().getZoomScale(0), 0.01f);
    }

    @Test
    public void actionBarOffersWhatConfigurationAndLicenceAllowAndReachesTheActivity() throws Exception {
        start(false, builder().disableSearch().build());
        showPage(0);
        // The popup menu serves only as an empty Menu to hand to onPrepareOptionsMenu.
        Menu menu = new PopupMenu(activity, documentView()).getMenu();
        assertTrue(activity.onPrepareOptionsMenu(menu));
        // Search is gone because of disableSearch, and annotation editing is absent until the
        // licence feature is opened below.
        assertNull(menu.findItem(ActivityMenuManager.MENU_OPTION_SEARCH));
        assertNull(menu.findItem(ActivityMenuManager.MENU_OPTION_EDIT_ANNOTATIONS));
        assertTrue(menu.findItem(ActivityMenuManager.MENU_OPTION_OUTLINE).isEnabled());
        assertTrue(menu.findItem(ActivityMenuManager.MENU_OPTION_SHARE).isEnabled());
        assertTrue(menu.findItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID).isEnabled());
        assertNotNull(menu.findItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID).getIcon());

        // Choosing an item reaches the activity's handler; choosing it again closes the view.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID)));
        assertEquals(PSPDFViews.Type.VIEW_THUMBNAIL_GRID, activity.getPSPDFViews().getActiveViewType());
        // Selecting the same item a second time toggles the grid off.
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID));
        assertEquals(PSPDFViews.Type.VIEW_NONE, activity.getPSPDFViews().getActiveViewType());

        // The annotations item needs the licence.
        Licence.openFeature("annotation_editing");
        // The same menu is prepared again, so the item now appears.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(ActivityMenuManager.MENU_OPTION_EDIT_ANNOTATIONS).isEnabled());

        // A tap on the page hides the action bar and the page number, another shows them.
        long t = SystemClock.uptimeMillis();
        // A single tap, with 30 frames afterwards so that hiding the action bar and the overlay
        // can finish.
        touch(MotionEvent.ACTION_DOWN, 180, 300, t, t);
        touch(MotionEvent.ACTION_UP, 180, 300, t, t + 40);
        for (int i = 0; i < 30; i++) {
            frame();
        }
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void configurationComesThroughTheIntentAndRecreation() throws Exception {
        PSPDFActivityConfiguration configuration = builder()
                .scrollMode(PageScrollMode.CONTINUOUS).scrollDirection(PageScrollDirection.VERTICAL)
                .fitMode(PageFitMode.FIT_TO_WIDTH).pagePadding(40).title("Title").hidePageNumberOverlay()
                .maxZoomScale(30f).setSearchType(PSPDFActivityConfiguration.SEARCH_MODULAR).page(1).build();
        // A parcel round trip: the configuration must equal its copy, since it travels through the
        // intent and saved state this way.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(configuration, 0);
        parcel.setDataPosition(0);
        assertEquals(configuration, parcel.readParcelable(PSPDFActivityConfiguration.class.getClassLoader()));
        // The test expects the builder to cap the maximum zoom at 20, although 30 was asked.
        assertEquals(20f, configuration.getConfiguration().getMaxZoomScale(), 0f);

        start(false, configuration);
        // page(1) in the configuration makes the activity open on page index 1.
        showPage(1);
        activity.setPage(2);
        showPage(2);
        // Recreation replaces the activity instance, so the field is refreshed and the canvas
        // dropped; showPage(2) then proves that the page set before recreation was kept.
        controller.recreate();
        activity = controller.get();
        canvas = null;
        showPage(2);
        assertEquals(configuration, activity.getConfiguration());
        assertEquals("Title", activity.getTitle().toString());
        assertEquals(View.GONE, overlay().getVisibility());
        // Fit to width: the page is as wide as the view.
        assertEquals(documentView().getWidth(), documentView().getPageLayout(2).getWidth());

        // The theme configurations read the theme's attributes.
        assertEquals(0xFFFFC107, new ActionBarIconsThemeConfiguration.Builder(activity).build().getIconsColorActivated());
    }

    @Test
    public void passwordViewRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        // An encrypted PDF makes the activity ask for a password before showing any page.
        start(true, null);
        PSPDFPasswordView passwordView = Views.find(activity.getWindow().getDecorView(), PSPDFPasswordView.class);
        while (passwordView.getVisibility() != View.VISIBLE) {
            frame();
        }
        // The error label is taken to be the last child that is a plain TextView; EditText and
        // Button extend TextView, so they are excluded. If no such child exists, error stays null
        // and the next line throws.
        TextView error = null;
        for (int i = 0; i < passwordView.getChildCount(); i++) {
            View child = passwordView.getChildAt(i);
            if (child instanceof TextView && !(child instanceof EditText) && !(child instanceof Button)) {
                error = (TextView) child;
            }
        }
        assertEquals(View.GONE, error.getVisibility());

        // A wrong password must show the error, keep the password view, and clear the field.
        Views.find(passwordView, EditText.class).setText("wrong");
        Views.find(passwordView, Button.class).performClick();
        while (error.getVisibility() != View.VISIBLE) {
            frame();
        }
        assertEquals(View.VISIBLE, passwordView.getVisibility());
        assertEquals("", Views.find(passwordView, EditText.class).getText().toString());

        // The password the encrypted test PDF is expected to take; after it, the page renders and
        // the password view goes away.
        Views.find(passwordView, EditText.class).setText("secret");
        Views.find(passwordView, Button.class).performClick();
        showPage(0);
        assertEquals(View.GONE, passwordView.getVisibility());
    }

    @Test
    public void aDocumentThatCannotBeOpenedIsToldAndLogged() throws Exception {
        // Plain text instead of PDF content, so opening it must fail.
        File broken = folder.newFile("broken.pdf");
        java.nio.file.Files.write(broken.toPath(), "not a PDF".getBytes());
        // Started by hand rather than through start, since this file is not made by TestPdfs.
        controller = Robolectric.buildActivity(PSPDFActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken), context, PSPDFActivity.class)).setup();
        activity = controller.get();
        // The loop stops at the deadline without failing; the assertions below then report a
        // missing toast.
        long deadline = System.currentTimeMillis() + 20_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            frame();
        }
        assertEquals(activity.getString(R.string.pspdf__document_could_not_be_opened), ShadowToast.getTextOfLatestToast());
        // At least one ERROR-level entry must have been logged under the activity's tag.
        assertTrue(ShadowLog.getLogsForTag("PSPDFKit.Activity").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void pageAnnotationsAreDrawn() throws Exception {
        // Opens on page index 1, where the note annotation sits.
        start(false, builder().page(1).build());
        showPage(1);
        // Page 2's note is drawn by the annotation layer in the note's colour (none given: yellow).
        assertTrue(countColor(activity.getWindow().getDecorView(), Color.YELLOW) > 50);
    }

    /** A touch sent to the activity's window, at a point of page 1 in PDF coordinates. */
    private void touchPage(int action, float x, float y, long downTime, long time) {
        // Maps the PDF point into the page view through the page's transformation, then adds the
        // document view's position in the window and the page's offset, and subtracts the scroll.
        // The event is in window coordinates and passes through the activity's whole view tree,
        // unlike touch.
        PageLayout page = documentView().getPageLayout(0);
        float[] point = {x, y};
        page.getPdfToViewTransformation(null).mapPoints(point);
        int[] origin = new int[2];
        documentView().getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(downTime, time, action, origin[0] + page.getLeft() - documentView().getScrollX() + point[0],
                origin[1] + page.getTop() - documentView().getScrollY() + point[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The width of text of page 1's first line (Helvetica 14 from x 72 on, baseline 700). */
    private static float width(String text) throws IOException {
        // PDFBox gives glyph widths in thousandths of the font size, so dividing by 1000 and
        // multiplying by 14 gives points; for example, 500 units make 7 points.
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA).getStringWidth(text) / 1000 * 14;
    }

    /** A long press on the middle of the word that follows the text before it on page 1's first line. */
    private void longPress(String before, String word) throws Exception {
        // x is the middle of the word; y 704 is 4 points above the baseline at 700, because PDF y
        // grows upward, so the point lies inside the glyphs.
        float x = 72 + width(before) + width(word) / 2;
        long t = SystemClock.uptimeMillis();
        touchPage(MotionEvent.ACTION_DOWN, x, 704, t, t);
        // Advancing the looper by one second passes the long-press timeout before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touchPage(MotionEvent.ACTION_UP, x, 704, t, SystemClock.uptimeMillis());
        frame();
    }

    /** Pixels of page 1 as drawn in the text selection's tint (more blue than red). */
    private int countSelectionTint() {
        // Draws only page 1's layout. A pixel counts when its blue exceeds its red by more than
        // 30, so black text, the white background and the red box all count 0.
        View page = documentView().getPageLayout(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += Color.blue(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x, y)) > 30 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * The activity's fragment, found by the tag it is added under.
     */
    private PSPDFFragment fragment() {
        return (PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment");
    }

    /** Registers a mode listener that keeps the controllers entering the mode in entered, those exiting it in exited. */
    private void listenToTextSelectionMode(final List<TextSelectionController> entered, final List<TextSelectionController> exited) {
        fragment().registerTextSelectionModeChangeListener(new TextSelectionManager.OnTextSelectionModeChangeListener() {
            @Override
            public void onEnterTextSelectionMode(@NonNull TextSelectionController controller) {
                entered.add(controller);
            }

            @Override
            public void onExitTextSelectionMode(@NonNull TextSelectionController controller) {
                exited.add(controller);
            }
        });
    }

    @Test
    public void longPressSelectsTheWordThereUntilATapBeside() throws Exception {
        start(false, null);
        showPage(0);
        List<TextSelectionController> entered = new ArrayList<>();
        List<TextSelectionController> exited = new ArrayList<>();
        listenToTextSelectionMode(entered, exited);
        // Zero tint before any selection, so the later count shows the selection's drawing.
        assertEquals(0, countSelectionTint());

        longPress("Page 1: The ", "quick");
        assertEquals(1, entered.size());
        TextSelection selection = entered.get(0).getTextSelection();
        assertEquals(0, selection.pageIndex);
        assertEquals("quick", selection.text);
        // The rectangle is in PDF coordinates, where top is above bottom, so 704 must lie between
        // them.
        assertEquals(1, selection.textRects.size());
        RectF rect = selection.textRects.get(0);
        assertEquals(72 + width("Page 1: The "), rect.left, 1);
        assertEquals(72 + width("Page 1: The quick"), rect.right, 1);
        assertTrue(rect.top > 704 && rect.bottom < 704);
        // It is drawn over the word, and shared through the chooser.
        assertTrue(countSelectionTint() > 20);
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent carrying the selected
        // text.
        entered.get(0).shareSelectedText();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("quick", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A tap on the selection keeps it, a tap beside it ends the mode.
        long t = SystemClock.uptimeMillis();
        // Two points into the selected word, so the tap lands on the selection.
        float x = 72 + width("Page 1: The ") + 2;
        touchPage(MotionEvent.ACTION_DOWN, x, 704, t, t);
        touchPage(MotionEvent.ACTION_UP, x, 704, t, t + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(exited.isEmpty());
        t = SystemClock.uptimeMillis();
        // A point of page 1 well away from the first line, outside the selection.
        touchPage(MotionEvent.ACTION_DOWN, 300, 400, t, t);
        touchPage(MotionEvent.ACTION_UP, 300, 400, t, t + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, exited.size());
        assertSame(entered.get(0), exited.get(0));
        assertEquals(0, countSelectionTint());
        // Leaving the mode brings the action bar back.
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void aChangeListenersRefusalKeepsTheOldSelection() throws Exception {
        start(false, null);
        showPage(0);
        List<TextSelectionController> entered = new ArrayList<>();
        listenToTextSelectionMode(entered, new ArrayList<TextSelectionController>());
        final List<TextSelection> asked = new ArrayList<>();
        // Accepts a change only when there was no selection before, so the first long press is
        // accepted and the second refused, while both are recorded in asked.
        fragment().registerTextSelectionChangeListener((oldSelection, newSelection) -> {
            asked.add(newSelection);
            return oldSelection == null;
        });

        longPress("Page 1: The ", "quick");
        longPress("Page 1: The quick ", "brown");
        assertEquals(2, asked.size());
        assertEquals("brown", asked.get(1).text);
        // The refused change neither re-enters the mode nor replaces the selection, which is still
        // "quick".
        assertEquals(1, entered.size());
        assertEquals("quick", entered.get(0).getTextSelection().text);
    }

    @Test
    public void withTextSelectionDisabledALongPressSelectsNothing() throws Exception {
        // With text selection off, the long press installs no mode handler on the page, and
        // nothing is tinted.
        start(false, builder().textSelectionEnabled(false).build());
        showPage(0);
        List<TextSelectionController> entered = new ArrayList<>();
        listenToTextSelectionMode(entered, new ArrayList<TextSelectionController>());

        longPress("Page 1: The ", "quick");
        assertTrue(entered.isEmpty());
        assertNull(documentView().getPageLayout(0).getModeHandler());
        assertEquals(0, countSelectionTint());
    }
}
