/*
 * Opens PDFs in the full viewer activity under Robolectric with native graphics and checks what
 * links do. A tapped URI link starts a view intent, go-to and named links change the page, and
 * actions posted straight onto the view's event bus navigate, play embedded or YouTube video, or
 * are dropped when video playback is off. Each test first waits in start until page 0 has a
 * rendering. frame then advances the main looper by 16 ms and draws the window into a shared
 * canvas, so layout and rendering keep moving. Taps are given in PDF points and mapped through the
 * page layout's transformation into view pixels.
 */
package com.pspdfkit.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.events.Commands;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFActivity;
import com.pspdfkit.ui.PSPDFMediaDialog;
import com.pspdfkit.ui.PSPDFYouTubeActivity;
import com.pspdfkit.ui.Views;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links in the viewer: a tapped link's action, page navigation, and media shown in the media activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LinksMediaTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The application context, used to build configurations and intents before any activity
     * exists.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start; frame, the taps and the intent checks all read it, so start must run first.
     */
    private PSPDFActivity activity;
    /**
     * Created by frame once the window has a size, then reused for the rest of the test.
     */
    private Canvas canvas;

    private DocumentView start(File pdf, boolean videoPlayback) throws Exception {
        // videoPlayback decides whether media links may start a player.
        PSPDFActivityConfiguration.Builder builder = new PSPDFActivityConfiguration.Builder(context, "unused").videoPlaybackEnabled(videoPlayback);
        activity = Robolectric.buildActivity(PSPDFActivity.class, PSPDFActivity.buildIntent(context, Uri.fromFile(pdf), builder.build())).setup().get();
        long deadline = System.currentTimeMillis() + 30_000;
        DocumentView view;
        // Frames until the document view exists, page 0 has a layout and its renderer holds a
        // rendering; the deadline check fails the test after 30 seconds.
        do {
            frame();
            view = Views.find(activity.getWindow().getDecorView(), DocumentView.class);
            assertTrue(System.currentTimeMillis() < deadline);
        } while (view == null || view.getPageLayout(0) == null || !view.getPageLayout(0).getPageView().renderer.hasRendering.get());
        // Twenty more frames let layout and scrolling settle before any tap position is computed.
        for (int i = 0; i < 20; i++) {
            frame();
        }
        return view;
    }

    @Test
    public void aTappedLinkOpensItsAddress() throws Exception {
        DocumentView view = start(AnnotationPdfs.create(folder.newFile()), true);
        // The link's rectangle is (72, 200)-(172, 220) in PDF points; tap its middle.
        tap(view, 0, 122, 210);
        Intent opened = null;
        // Gives the link up to 40 frames to start its activity, stopping as soon as one is
        // recorded.
        for (int i = 0; i < 40 && opened == null; i++) {
            frame();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com"), opened.getData());
    }

    @Test
    public void linksWithinTheDocumentGoToTheirPage() throws Exception {
        File pdf = folder.newFile();
        // PDFBox adds two links to a copy of the three-page test file and saves it as pdf: one on
        // page 0 that goes to page 2, and one on page 2 with the named action PrevPage.
        try (PDDocument document = Loader.loadPDF(TestPdfs.create(folder.newFile(), false))) {
            PDAnnotationLink goTo = new PDAnnotationLink();
            // PDRectangle takes x, y, width and height, so the link covers (72, 200)-(172, 240)
            // and a tap at (122, 220) hits its middle.
            goTo.setRectangle(new PDRectangle(72, 200, 100, 40));
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(document.getPage(2));
            PDActionGoTo action = new PDActionGoTo();
            action.setDestination(destination);
            goTo.setAction(action);
            document.getPage(0).getAnnotations().add(goTo);
            PDAnnotationLink previous = new PDAnnotationLink();
            previous.setRectangle(new PDRectangle(72, 200, 100, 40));
            PDActionNamed named = new PDActionNamed();
            named.setN("PrevPage");
            previous.setAction(named);
            document.getPage(2).getAnnotations().add(previous);
            document.save(pdf);
        }
        DocumentView view = start(pdf, true);
        tap(view, 0, 122, 220);
        // Stops framing as soon as the page has changed, or after 40 frames.
        for (int i = 0; i < 40 && view.getPage() != 2; i++) {
            frame();
        }
        assertEquals(2, view.getPage());
        // Extra frames let the jump finish scrolling, so page 2's layout is in place before the
        // next tap is mapped.
        for (int i = 0; i < 40; i++) {
            frame();
        }
        tap(view, 2, 122, 220);
        for (int i = 0; i < 40 && view.getPage() != 1; i++) {
            frame();
        }
        // PrevPage from page 2 lands on page 1.
        assertEquals(1, view.getPage());
    }

    @Test
    public void pageActionsMoveWithinTheDocument() throws Exception {
        DocumentView view = start(TestPdfs.create(folder.newFile(), false), true);
        // execute runs 40 frames after posting, so each page check sees the action's result.
        execute(view, new GoToAction(2));
        assertEquals(2, view.getPage());
        // On the last of three pages, next page stays at index 2.
        execute(view, new NamedAction(NamedAction.NamedActionType.NEXTPAGE, null));
        assertEquals(2, view.getPage());
        execute(view, new NamedAction(NamedAction.NamedActionType.FIRSTPAGE, null));
        // From the first page, previous page stays at index 0.
        execute(view, new NamedAction(NamedAction.NamedActionType.PREVIOUSPAGE, null));
        assertEquals(0, view.getPage());
        // A page number beyond the end lands on the last page.
        execute(view, new NamedAction(NamedAction.NamedActionType.GOTOPAGE, "999"));
        assertEquals(2, view.getPage());
        // A page argument that is not a number leaves the page where it was.
        execute(view, new NamedAction(NamedAction.NamedActionType.GOTOPAGE, "two"));
        assertEquals(2, view.getPage());
        execute(view, new NamedAction(NamedAction.NamedActionType.GOBACK, null));
        assertEquals(1, view.getPage());
    }

    @Test
    public void mediaLinksOpenTheirPlayers() throws Exception {
        DocumentView view = start(TestPdfs.create(folder.newFile(), false), true);

        // A video embedded in the app plays in the media dialog, from its options' offset.
        execute(view, new URIAction("[autoplay:true, offset:3]localhost/clip.mp4"));
        // The bracketed options in front of the address make it a media link, which starts the
        // media dialog rather than a browser.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSPDFMediaDialog.class.getName(), intent.getComponent().getClassName());
        // The parsed media URI travels as a parcelable extra; its video settings come from the
        // options, so the offset reads 3.
        MediaUri mediaUri = intent.getParcelableExtra("PSPDFKit.MediaURI");
        assertEquals(MediaUri.UriType.VIDEO_MEDIA, mediaUri.getType());
        assertEquals(3, mediaUri.getVideoSettingsFromOptions().offset);
        // Building the dialog activity from the same intent sets up its video view, whose path is
        // checked next.
        PSPDFMediaDialog dialog = Robolectric.buildActivity(PSPDFMediaDialog.class, intent).setup().get();
        MediaVideoView video = Views.find(dialog.getWindow().getDecorView(), MediaVideoView.class);
        // The localhost address has been turned into this content URI.
        assertEquals("content://com.pspdfkit.pspdfkit.assets/clip.mp4", shadowOf(video).getVideoPath());

        // Without video playback the dialog closes at once.
        intent.putExtra("PSPDFKit.VideoPlaybackEnabled", false);
        // With the extra switched to false, the dialog is already finishing once setup returns.
        assertTrue(Robolectric.buildActivity(PSPDFMediaDialog.class, intent).setup().get().isFinishing());

        // A YouTube video goes to the YouTube activity, whose player needs the YouTube service.
        execute(view, new URIAction("https://www.youtube.com/watch?v=abc"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSPDFYouTubeActivity.class.getName(), intent.getComponent().getClassName());
        // In this test environment the YouTube activity's player fails to initialise, and the
        // toast text shows that the activity got that far.
        Robolectric.buildActivity(PSPDFYouTubeActivity.class, intent).setup();
        assertEquals("YouTubeAPI Initialization Failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutVideoPlaybackYouTubeLinksAreIgnored() throws Exception {
        DocumentView view = start(TestPdfs.create(folder.newFile(), false), false);
        execute(view, new URIAction("https://youtu.be/abc"));
        // With video playback off, the YouTube link starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        execute(view, new URIAction("mailto:someone@example.com"));
        // Other URIs still open through a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Taps the page at a point given in PDF points. */
    private void tap(DocumentView view, int pageIndex, float pdfX, float pdfY) throws InterruptedException {
        // A touch that is given up lets the view settle its pages where they rest.
        long t = SystemClock.uptimeMillis();
        // The cancelled down at (1, 1) is only there to settle the view; it hits nothing, since it
        // is never released.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1, t, t);
        touch(view, MotionEvent.ACTION_CANCEL, 1, 1, t, t + 10);
        // Frames after the cancel let the view finish settling before the page layout is read.
        for (int i = 0; i < 20; i++) {
            frame();
        }
        PageLayout layout = view.getPageLayout(pageIndex);
        float[] point = {pdfX, pdfY};
        // The page layout's PDF-to-view matrix maps PDF points into pixels of the page itself.
        layout.getPdfToViewTransformation(new Matrix()).mapPoints(point);
        // Page pixels plus the layout's offset, minus the view's scroll, give the point in the
        // view's own touch coordinates.
        float x = layout.getLeft() - view.getScrollX() + point[0];
        float y = layout.getTop() - view.getScrollY() + point[1];
        t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, t, t);
        // Forty milliseconds between down and up is far below the long-press timeout, so this
        // counts as a tap.
        touch(view, MotionEvent.ACTION_UP, x, y, t, t + 40);
    }

    private void execute(DocumentView view, Action action) throws InterruptedException {
        // Posts the action as a command on the view's event bus, without going through any link.
        view.getEventBus().post(new Commands.ExecuteAction(action));
        // Forty frames let the action take effect before the caller checks the result.
        for (int i = 0; i < 40; i++) {
            frame();
        }
    }

    private void frame() throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // The canvas needs the window's size, so it is not made until layout has given the window
        // a width.
        if (canvas == null && window.getWidth() > 0) {
            canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        }
        // Sixteen milliseconds of looper time, one frame at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (canvas != null) {
            // Drawing the window on each frame lets the pages render.
            window.draw(canvas);
        }
        // A short real-time sleep gives background rendering threads time to run.
        Thread.sleep(5);
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        // A single-pointer event with no meta state, at coordinates relative to the view.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool; it must not be used after this.
        event.recycle();
    }

}
