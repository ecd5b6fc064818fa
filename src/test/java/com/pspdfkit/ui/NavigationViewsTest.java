/*
 * Robolectric tests that start the viewer activity on small generated PDFs and drive it the way a
 * user would, through menu items, clicks, touch events and typed text. They cover the thumbnail
 * bar, the thumbnail grid and its page editor, the outline view's outline, annotation and bookmark
 * tabs, and the modular and inline searches, plus two pure functions at the end. Each test calls a
 * start overload first, which fills the controller, activity and pdf fields. Then showPage, frame
 * and waitFor advance the paused main looper in 16 ms steps and draw the window into a bitmap,
 * which markedPixels scans. tearDown clears process-wide state so no test sees another's.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.framework.AnnotationListView;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.FadeInBitmapDrawable;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.HighlightableThumbnailView;
import com.pspdfkit.framework.Licence;
import com.pspdfkit.framework.OutlineListView;
import com.pspdfkit.framework.PageCreatorDialogFragment;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.outline.PSPDFOutlineView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.EnumSet;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The views the viewer shows around the document: thumbnail bar, thumbnail grid, outline view and search views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NavigationViewsTest {

    /**
     * A fresh directory for each test, deleted afterwards; every generated PDF and the export
     * target are created in it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by each start call, so a test that calls start twice works with the second activity
     * only.
     */
    private ActivityController<PSPDFActivity> controller;
    private PSPDFActivity activity;
    /**
     * The bitmap and canvas hold the last drawn frame. A null canvas makes the next frame()
     * allocate a bitmap sized to the current window.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * The file the viewer opened, kept so the editor test can read it back with PDFBox after
     * saving in place.
     */
    private File pdf;

    @After
    public void tearDown() {
        // The cache is reached statically and so outlives each activity; clearing it keeps one
        // test's entries out of the next test.
        GlobalState.getCache().clear();
        // Undoes the computation scheduler override set in the inline search test, so later tests
        // use the normal schedulers.
        RxJavaHooks.reset();
    }

    private void start() throws Exception {
        // The default configuration, with the string argument passed as it stands.
        start(new PSPDFActivityConfiguration.Builder(RuntimeEnvironment.getApplication(), "unused").build());
    }

    private void start(PSPDFActivityConfiguration configuration) throws Exception {
        // Generates the shared test PDF in a new temporary file. The assertions here rely on its
        // three pages, its outline, its page labels and the note and text that hold the search
        // term.
        start(TestPdfs.create(folder.newFile(), false), configuration);
    }

    private void start(File pdf, PSPDFActivityConfiguration configuration) throws Exception {
        this.pdf = pdf;
        // The new activity's window may differ in size, so the next frame must allocate a new
        // bitmap.
        canvas = null;
        Intent intent = PSPDFActivity.buildIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(pdf), configuration);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // view hierarchy exists once this returns.
        controller = Robolectric.buildActivity(PSPDFActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Frames (main thread work, then a drawing pass) until the page is rendered and the view settled. */
    private void showPage(int page) throws InterruptedException {
        // A wall-clock bound of 30 s, so a page that never renders fails with a message instead of
        // looping forever.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            frame();
            DocumentView view = Views.find(activity.getWindow().getDecorView(), DocumentView.class);
            PageLayout layout = view == null ? null : view.getPageLayout(page);
            // All three must hold at once: a layout exists for the page, the activity reports it
            // as current, and its renderer has finished a rendering. Rendering can finish off the
            // main thread, so this is polled once per frame.
            if (layout != null && activity.getPage() == page && layout.getPageView().renderer.hasRendering.get()) {
                break;
            }
            assertTrue("page " + page + " shown in time", System.currentTimeMillis() < deadline);
        }
        // 20 more frames (320 ms of looper time) let scrolls and animations settle, such as the
        // thumbnail bar's marker moving, which the tests check right after.
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    private void frame() throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        if (canvas == null) {
            // Sized from the window, which start() has already laid out, so the width and height
            // are not zero here.
            bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // Runs every main-thread task due within the next 16 ms of simulated time, about one
        // display frame.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        // With native graphics mode, drawing really rasterizes the views into the bitmap. That
        // drawing pass is also where views render, and markedPixels later reads the result.
        window.draw(canvas);
        // Looper time is simulated, but worker threads run in real time; the short real sleep lets
        // them make progress between frames.
        Thread.sleep(5);
    }


    /**
     * The adapter builds a fresh row. Outline rows and annotation rows use different title ids, so
     * this tries the outline id first and then the annotation one.
     */
    private static String text(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) item.findViewById(R.id.pspdf__outline_text);
        return (title != null ? title : (TextView) item.findViewById(R.id.pspdf__annotation_list_item_title)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Calls the list's item click listener directly with a freshly built row, with no layout
        // or touch events needed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void thumbnailBarShowsEachPageFollowsThePageAndATouchTurnsIt() throws Exception {
        start();
        showPage(0);
        PSPDFThumbnailBar bar = Views.find(activity.getWindow().getDecorView(), PSPDFThumbnailBar.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // One thumbnail per page (3), plus the one that marks the current page.
        assertEquals(4, bar.getChildCount());
        // The marker starts over the first page's thumbnail; its float translation is cast to int
        // to compare with the thumbnail position.
        assertEquals(bar.getThumbnailPosition(0), (int) bar.currentlySelectedImage.getTranslationX());

        // A touch on the last thumbnail turns to the last page, and the mark follows.
        View last = bar.getChildAt(2);
        // The centre of the last thumbnail horizontally and 5 px below its top, in the bar's own
        // coordinates, since the event goes straight to the bar. Only a down event is sent.
        float x = (last.getLeft() + last.getRight()) / 2f;
        // MotionEvent times are on the uptime clock.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, last.getTop() + 5, 0);
        bar.dispatchTouchEvent(down);
        // Returns the event to the platform's pool once dispatched.
        down.recycle();
        showPage(2);
        assertEquals(bar.getThumbnailPosition(2), (int) bar.currentlySelectedImage.getTranslationX());
        // The marker has moved right, to the third page's thumbnail.
        assertTrue(bar.getThumbnailPosition(2) > bar.getThumbnailPosition(0));

        // The bar hides with the action bar.
        activity.onToggleActionbarVisibility(false);
        // INVISIBLE rather than GONE, so the bar keeps its place in the layout.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void outlineItemOpensTheOutlineAndAnnotationListsWhoseTapsShowThePage() throws Exception {
        start();
        showPage(0);
        PSPDFOutlineView outline = Views.find(activity.getWindow().getDecorView(), PSPDFOutlineView.class);
        assertEquals(View.GONE, outline.getVisibility());
        // The popup menu serves only as a source of an empty Menu. onPrepareOptionsMenu fills it
        // with the activity's items, so the outline item can be looked up and selected as if from
        // the action bar.
        Menu menu = new android.widget.PopupMenu(activity, outline).getMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_OUTLINE));
        assertEquals(View.VISIBLE, outline.getVisibility());

        // The outline, flattened in order and indented by depth; a tap shows the entry's page and
        // closes the view.
        ListView outlineList = Views.find(Views.find(outline, OutlineListView.class), ListView.class);
        // Two chapters, one section and one web link, flattened into a single list.
        assertEquals(4, outlineList.getAdapter().getCount());
        assertEquals("Chapter 1", text(outlineList, 0));
        assertEquals("Section 1.1", text(outlineList, 1));
        // Depth shows as left padding on the title, so the section's padding is larger than its
        // chapter's.
        assertTrue(outlineList.getAdapter().getView(1, null, outlineList).findViewById(R.id.pspdf__outline_text).getPaddingLeft()
                > outlineList.getAdapter().getView(0, null, outlineList).findViewById(R.id.pspdf__outline_text).getPaddingLeft());
        assertEquals("Chapter 2", text(outlineList, 2));
        // The web link has no page number.
        assertEquals("Website", text(outlineList, 3));
        assertEquals(View.GONE, outlineList.getAdapter().getView(3, null, outlineList).findViewById(R.id.pspdf__outline_page_number).getVisibility());
        tap(outlineList, 2);
        // A tap on an outline entry closes the view at once, and the active view type is cleared
        // to none.
        assertEquals(View.GONE, outline.getVisibility());
        assertEquals(PSPDFViews.Type.VIEW_NONE, activity.getPSPDFViews().getActiveViewType());
        showPage(2);

        // The annotations tab: the note under its page's heading; a tap on the heading does
        // nothing, on the note shows its page.
        activity.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
        outline.findViewById(R.id.pspdf__outline_tab_annotations).performClick();
        AnnotationListView annotationTab = Views.find(outline, AnnotationListView.class);
        assertEquals(View.VISIBLE, annotationTab.getVisibility());
        ListView annotationList = Views.find(annotationTab, ListView.class);
        // Two rows: the heading for the note's page and the note itself.
        assertEquals(2, annotationList.getAdapter().getCount());
        assertEquals("Page 2", text(annotationList, 0));
        tap(annotationList, 0);
        // The heading is not clickable in effect: the outline stays open.
        assertEquals(View.VISIBLE, outline.getVisibility());
        tap(annotationList, 1);
        assertEquals(View.GONE, outline.getVisibility());
        // The heading says "Page 2", counting from 1, and the note is on page index 1.
        showPage(1);
    }

    @Test
    public void outlineListsTheConfiguredAnnotationTypesAndBookmarksWithoutEditing() throws Exception {
        // AnnotationPdfs supplies a page with several annotation types; only ink and stamp are
        // listed, and bookmark editing is turned off.
        start(AnnotationPdfs.create(folder.newFile()), new PSPDFActivityConfiguration.Builder(RuntimeEnvironment.getApplication(), "unused")
                .listedAnnotationTypes(EnumSet.of(AnnotationType.INK, AnnotationType.STAMP)).disableBookmarkEditing().build());
        showPage(0);
        ((PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment")).getDocument()
                .getBookmarkProvider().addBookmarkAsync(new Bookmark(0)).await();
        activity.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
        PSPDFOutlineView outline = Views.find(activity.getWindow().getDecorView(), PSPDFOutlineView.class);

        // Of the page's eight annotations, the ink and the stamp, under the page's heading.
        outline.findViewById(R.id.pspdf__outline_tab_annotations).performClick();
        ListView annotationList = Views.find(Views.find(outline, AnnotationListView.class), ListView.class);
        // The heading row plus the two listed types.
        assertEquals(3, annotationList.getAdapter().getCount());
        assertEquals("Ink", text(annotationList, 1));
        assertEquals("Stamp", text(annotationList, 2));

        // The bookmarks tab shows the bookmark, without the add and edit buttons.
        outline.findViewById(R.id.pspdf__outline_tab_bookmarks).performClick();
        // One frame lets the RecyclerView lay out; its child count covers only rows it has laid
        // out.
        frame();
        assertEquals(1, Views.find(Views.find(outline, com.pspdfkit.framework.BookmarkListView.class), android.support.v7.widget.RecyclerView.class).getChildCount());
        // isShown is false if the view or any ancestor is hidden, so either way the buttons cannot
        // be reached.
        assertFalse(outline.findViewById(R.id.pspdf__outline_bookmarks_add).isShown());
        assertFalse(outline.findViewById(R.id.pspdf__outline_bookmarks_edit).isShown());
    }

    /** Frames until the condition holds. */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Same 30 s bound as showPage. The condition is checked before each frame, so one that
        // already holds returns without drawing.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("in time", System.currentTimeMillis() < deadline);
            frame();
        }
    }

    @Test
    public void searchItemOpensTheModularSearchWhoseHitTapShowsThePage() throws Exception {
        start(new PSPDFActivityConfiguration.Builder(RuntimeEnvironment.getApplication(), "unused")
                .setSearchType(PSPDFActivityConfiguration.SEARCH_MODULAR).build());
        showPage(0);
        // Looked up before opening, to check that the menu item makes it visible.
        View search = activity.findViewById(R.id.pspdf__activity_search_view_modular);
        Menu menu = new android.widget.PopupMenu(activity, search).getMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_SEARCH));
        assertEquals(View.VISIBLE, search.getVisibility());

        // The hits in page order: the note on page ii, the text on page P-1, the term marked in
        // the snippet; a tap on the second shows its page and closes the view.
        ((TextView) search.findViewById(R.id.pspdf__search_field)).setText("Needle");
        ListView list = (ListView) search.findViewById(R.id.pspdf__search_list);
        // The search runs asynchronously; the list is read only once both hits have arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View hit = list.getAdapter().getView(1, null, list);
        // Hits are labelled with page labels, not page numbers: "ii" and "P-1" here.
        assertEquals("Page ii", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pspdf__search_item_page)).getText().toString());
        assertEquals("Page P-1", ((TextView) hit.findViewById(R.id.pspdf__search_item_page)).getText().toString());
        android.text.Spanned snippet = (android.text.Spanned) ((TextView) hit.findViewById(R.id.pspdf__search_item_snippet)).getText();
        // The first span of any kind is taken as the mark. The field held "Needle" but the marked
        // text is "needle", so matching ignores case.
        Object mark = snippet.getSpans(0, snippet.length(), Object.class)[0];
        assertEquals("needle", snippet.subSequence(snippet.getSpanStart(mark), snippet.getSpanEnd(mark)).toString());
        tap(list, 1);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(PSPDFViews.Type.VIEW_NONE, activity.getPSPDFViews().getActiveViewType());
        // The hit labelled P-1 is on page index 2.
        showPage(2);
        // The hit stays marked on the page.
        assertTrue(markedPixels() > 0);
    }

    /** The pixels of the last frame in the theme's search result background over a white page. */
    private int markedPixels() {
        // A one-pixel bitmap made white, with the theme's search colour drawn over it using normal
        // blending. This gives the exact colour a translucent highlight takes over a white page.
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(android.graphics.Color.WHITE);
        new Canvas(white).drawColor(new DocumentThemeConfiguration.Builder(activity).build().getSearchResultBackgroundColor());
        int marked = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact matches only, so edges blended with anything else do not count. For the
                // 360x640 window at mdpi, 230,400 pixels are checked.
                marked += bitmap.getPixel(x, y) == white.getPixel(0, 0) ? 1 : 0;
            }
        }
        return marked;
    }

    /** Starts the viewer with the inline search and opens it by the search item's toggle. */
    private View openInlineSearch() throws Exception {
        // The inline search type, which shows a bar that steps through the hits on the pages.
        start(new PSPDFActivityConfiguration.Builder(RuntimeEnvironment.getApplication(), "unused")
                .setSearchType(PSPDFActivityConfiguration.SEARCH_INLINE).build());
        showPage(0);
        // Opens the search directly, without the menu.
        activity.toggleView(PSPDFViews.Type.VIEW_SEARCH);
        return activity.findViewById(R.id.pspdf__activity_search_view_inline);
    }

    @Test
    public void inlineSearchMarksTheHitsOnThePageUntilTheBarIsClosed() throws Exception {
        View search = openInlineSearch();
        // No term yet, so nothing on the page has the highlight colour.
        assertEquals(0, markedPixels());
        ((TextView) search.findViewById(R.id.pspdf__search_field)).setText("needle");
        // Typing the term turns to the first hit's page, index 1.
        showPage(1);
        search.findViewById(R.id.pspdf__search_next).performClick();
        showPage(2);
        assertTrue(markedPixels() > 0);
        // Closing the bar removes the highlights; one more frame redraws the page without them.
        search.findViewById(R.id.pspdf__search_back).performClick();
        frame();
        assertEquals(0, markedPixels());
    }

    @Test
    public void inlineSearchKeepsItsTermAndHitsOverARecreation() throws Exception {
        ((TextView) openInlineSearch().findViewById(R.id.pspdf__search_field)).setText("needle");
        // Destroys the activity and builds a new one, passing saved instance state across, as on a
        // configuration change.
        controller.recreate();
        activity = controller.get();
        // The new window needs its own bitmap.
        canvas = null;
        View search = activity.findViewById(R.id.pspdf__activity_search_view_inline);
        TextView count = (TextView) search.findViewById(R.id.pspdf__search_count);
        assertEquals("needle", ((TextView) search.findViewById(R.id.pspdf__search_field)).getText().toString());
        // The term comes back from saved state and the search runs again; the count shows once
        // both hits are found.
        waitFor(() -> "1 of 2".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void inlineSearchWaitsForTheStartCharactersThenStepsThroughTheHitsPages() throws Exception {
        View search = openInlineSearch();
        assertEquals(View.VISIBLE, search.getVisibility());
        TextView field = (TextView) search.findViewById(R.id.pspdf__search_field);
        TextView count = (TextView) search.findViewById(R.id.pspdf__search_count);

        // One character is fewer than the start-search characters (2 by default): no search. (The
        // searches run at once here, their hits handed to the main thread.)
        RxJavaHooks.setOnComputationScheduler(scheduler -> Schedulers.immediate());
        field.setText("n");
        frame();
        // An empty count means no search was run.
        assertEquals("", count.getText().toString());

        // The first hit's page is shown at once; next steps on, wrapping around at the end.
        field.append("eedle");
        // With the immediate scheduler, hits are still handed to the main thread, so frames are
        // needed before the count shows.
        waitFor(() -> "1 of 2".equals(count.getText().toString()));
        showPage(1);
        search.findViewById(R.id.pspdf__search_next).performClick();
        // The count updates as soon as the button is clicked, before any frame.
        assertEquals("2 of 2", count.getText().toString());
        showPage(2);
        search.findViewById(R.id.pspdf__search_next).performClick();
        // Next on the last hit wraps to the first, "2 of 2" becoming "1 of 2".
        assertEquals("1 of 2", count.getText().toString());
        showPage(1);
        search.findViewById(R.id.pspdf__search_back).performClick();
        // Back closes the bar and clears the active view type.
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(PSPDFViews.Type.VIEW_NONE, activity.getPSPDFViews().getActiveViewType());
    }

    private static int frameColor(HighlightableThumbnailView cell) {
        // The highlight is read from the background of the thumbnail's parent, which is expected
        // to be a ColorDrawable. The current page gets a non-transparent colour and other pages
        // get transparent.
        return ((android.graphics.drawable.ColorDrawable) ((View) cell.getThumbnailView().getParent()).getBackground()).getColor();
    }

    /** Opens the thumbnail grid by its action bar item and lets its thumbnails render. */
    private PSPDFThumbnailGrid openGrid() throws InterruptedException {
        PSPDFThumbnailGrid grid = Views.find(activity.getWindow().getDecorView(), PSPDFThumbnailGrid.class);
        // The grid starts hidden, and only the menu item shows it.
        assertEquals(View.GONE, grid.getVisibility());
        Menu menu = new android.widget.PopupMenu(activity, grid).getMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // 30 frames (480 ms of looper time) for the grid to appear and its thumbnails to render.
        for (int i = 0; i < 30; i++) {
            frame();
        }
        return grid;
    }

    @Test
    public void gridItemOpensTheThumbnailGridWhoseTapShowsThePage() throws Exception {
        start();
        showPage(0);
        PSPDFThumbnailGrid grid = openGrid();

        // A cell per page, labelled with the page label; the current page is highlighted and each
        // page's thumbnail is rendered.
        ViewGroup cells = Views.find(grid, android.support.v7.widget.RecyclerView.class);
        // Three cells, one per page of the test PDF.
        assertEquals(3, cells.getChildCount());
        HighlightableThumbnailView first = (HighlightableThumbnailView) cells.getChildAt(0);
        HighlightableThumbnailView third = (HighlightableThumbnailView) cells.getChildAt(2);
        // The first page's label is "i".
        assertEquals("i", Views.find(first, TextView.class).getText().toString());
        assertTrue(frameColor(first) != android.graphics.Color.TRANSPARENT);
        assertEquals(android.graphics.Color.TRANSPARENT, frameColor(third));
        // A FadeInBitmapDrawable is taken as the sign that the thumbnail has rendered.
        assertTrue(third.getThumbnailDrawable() instanceof FadeInBitmapDrawable);

        // A tap on the third page shows it and closes the grid.
        third.performClick();
        assertEquals(View.GONE, grid.getVisibility());
        // As with the outline, a tap closes the grid and clears the active view type.
        assertEquals(PSPDFViews.Type.VIEW_NONE, activity.getPSPDFViews().getActiveViewType());
        showPage(2);
    }

    private static String text(File file, int page) throws java.io.IOException {
        // Try-with-resources closes the PDFBox document even if extraction throws.
        try (PDDocument pdf = Loader.loadPDF(file)) {
            // The anonymous subclass's initializer limits extraction to the one page. PDFBox
            // counts pages from 1, unlike the viewer's indices.
            return new PDFTextStripper() {{ setStartPage(page); setEndPage(page); }}.getText(pdf);
        }
    }

    private static int pageCount(File file) throws java.io.IOException {
        try (PDDocument pdf = Loader.loadPDF(file)) {
            return pdf.getNumberOfPages();
        }
    }

    @Test
    public void gridEditorAddsAPageExportsSelectedPagesAndSavesTheDocument() throws Exception {
        // Opens the editor feature on the licence; without it the edit button stays hidden, as the
        // licence test below checks.
        Licence.openFeature("document_editor");
        start();
        showPage(0);
        PSPDFThumbnailGrid grid = openGrid();
        View edit = grid.findViewById(R.id.pspdf__thumbnail_grid_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Enters edit mode, which shows the add, export and done controls.
        edit.performClick();

        // A blank page from the new page dialog goes after the current (first) page; the grid shows
        // the editor session's four pages, each rendered.
        grid.findViewById(R.id.pspdf__thumbnail_grid_add_page).performClick();
        frame();
        // The dialog is found by its fragment tag once the frame above has committed its
        // transaction.
        PageCreatorDialogFragment dialog = (PageCreatorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG");
        // The add button lives in the dialog's own window, not the activity's.
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.pspdf__page_creator_add_btn).performClick();
        for (int i = 0; i < 30; i++) {
            frame();
        }
        ViewGroup cells = Views.find(grid, android.support.v7.widget.RecyclerView.class);
        // The editor session now has four pages, the blank one at index 1.
        assertEquals(4, cells.getChildCount());
        assertTrue(((HighlightableThumbnailView) cells.getChildAt(3)).getThumbnailDrawable() instanceof FadeInBitmapDrawable);

        // Taps select the first and the last page; export asks where, and the chooser's answer
        // comes back to the activity, which writes the two pages there.
        cells.getChildAt(0).performClick();
        cells.getChildAt(3).performClick();
        // A selected cell is shown as activated.
        assertTrue(cells.getChildAt(3).isActivated());
        grid.findViewById(R.id.pspdf__thumbnail_grid_export).performClick();
        // Robolectric records the request instead of launching anything, so the test reads it and
        // answers it itself.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, chooser.intent.getAction());
        File export = folder.newFile("export.pdf");
        // Delivers the result to the activity as the chooser would, with the temporary file's URI
        // as the chosen place.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        // This deadline also bounds the save loop below, so export and save share the 30 s.
        long deadline = System.currentTimeMillis() + 30_000;
        // Writing happens asynchronously, so the file stays empty until the export is written.
        while (export.length() == 0) {
            frame();
            assertTrue("exported in time", System.currentTimeMillis() < deadline);
        }
        assertEquals(2, pageCount(export));
        // The first exported page is the original first page. The second is the last page, the
        // original third, which contains the search term.
        assertTrue(text(export, 1).contains("Page 1"));
        assertTrue(text(export, 2).contains("needle"));

        // Done saves in place, and the viewer shows the saved document.
        grid.findViewById(R.id.pspdf__thumbnail_grid_done).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener directly with the save item, as a tap on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pspdf__menu_document_editor_save));
        // Waits until the fragment holds a document again and it has four pages, which shows that
        // the saved file was reloaded.
        while (((PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment")).getDocument() == null
                || ((PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment")).getDocument().getPageCount() != 4) {
            frame();
            assertTrue("saved and shown in time", System.currentTimeMillis() < deadline);
        }
        assertEquals(4, pageCount(pdf));
        // The blank page sits second in the saved file, right after the first page.
        assertEquals("", text(pdf, 2).trim());
        // The original third page has moved to fourth.
        assertTrue(text(pdf, 4).contains("needle"));
    }

    @Test
    public void gridLongPressStartsEditingWithThePageSelectedAndExportOnlyWhilePagesAreSelected() throws Exception {
        Licence.openFeature("document_editor");
        start();
        showPage(0);
        PSPDFThumbnailGrid grid = openGrid();
        ViewGroup cells = Views.find(grid, android.support.v7.widget.RecyclerView.class);
        // Window coordinates, because the events are dispatched to the decor view.
        int[] at = new int[2];
        cells.getChildAt(1).getLocationInWindow(at);
        float x = at[0] + cells.getChildAt(1).getWidth() / 2f;
        float y = at[1] + cells.getChildAt(1).getHeight() / 2f;

        // A long press on the second page starts editing with that page selected: export is enabled.
        drag(activity.getWindow().getDecorView(), x, y, x, y, true);
        // Long-pressing enters editing directly, so the edit button is hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.pspdf__thumbnail_grid_edit).getVisibility());
        assertTrue(cells.getChildAt(1).isActivated());
        assertTrue(grid.findViewById(R.id.pspdf__thumbnail_grid_export).isEnabled());

        // A tap unselects it: with nothing selected export is disabled.
        drag(activity.getWindow().getDecorView(), x, y, x, y, false);
        assertFalse(cells.getChildAt(1).isActivated());
        assertFalse(grid.findViewById(R.id.pspdf__thumbnail_grid_export).isEnabled());
    }

    @Test
    public void gridOffersNoEditButtonWithoutTheLicenceOrWithTheEditorDisabled() throws Exception {
        start();
        showPage(0);
        // Without the licence feature the grid shows no edit button.
        assertEquals(View.GONE, openGrid().findViewById(R.id.pspdf__thumbnail_grid_edit).getVisibility());

        Licence.openFeature("document_editor");
        // The feature is now open, but the configuration disables the editor, and the button still
        // stays hidden.
        start(new PSPDFActivityConfiguration.Builder(RuntimeEnvironment.getApplication(), "unused").disableDocumentEditor().build());
        showPage(0);
        assertEquals(View.GONE, openGrid().findViewById(R.id.pspdf__thumbnail_grid_edit).getVisibility());
    }

    /**
     * Sends a down at the start, optionally idles 800 ms for a long press, then ten moves evenly
     * spaced toward the end, each followed by a frame, and an up at the end. For example, going
     * from x 300 to 250, each move steps 5 px left. Event times advance 10 ms per move and 120 ms
     * to the up, separately from the looper's 16 ms frames.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY, boolean longPress) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        }
        for (int i = 1; i <= 10; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0);
            view.dispatchTouchEvent(move);
            move.recycle();
            frame();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        frame();
    }

    private java.util.List<com.pspdfkit.bookmarks.Bookmark> bookmarks() {
        // Reads the bookmarks straight from the document's provider, independent of what the list
        // shows.
        return ((PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.Fragment")).getDocument().getBookmarkProvider().getBookmarks();
    }

    /** The index-th row from the top. */
    private static View row(ViewGroup list, int index) {
        // RecyclerView child order need not match screen order after a move, so rows are sorted by
        // their top edge.
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        rows.sort(java.util.Comparator.comparingInt(View::getTop));
        return rows.get(index);
    }

    private static String bookmarkTitle(ViewGroup list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.pspdf__bookmark_list_item_title)).getText().toString();
    }

    @Test
    public void bookmarksTabAddsReordersRemovesAndShowsBookmarkedPages() throws Exception {
        start();
        showPage(0);
        // Turns to page index 2 so the first bookmark is for the third page.
        activity.setPage(2);
        showPage(2);
        activity.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
        PSPDFOutlineView outline = Views.find(activity.getWindow().getDecorView(), PSPDFOutlineView.class);
        outline.findViewById(R.id.pspdf__outline_tab_bookmarks).performClick();
        View add = outline.findViewById(R.id.pspdf__outline_bookmarks_add);
        ViewGroup list = Views.find(Views.find(outline, com.pspdfkit.framework.BookmarkListView.class), android.support.v7.widget.RecyclerView.class);

        // The current page is bookmarked once: then the button is off until another page is shown.
        assertTrue(add.isEnabled());
        add.performClick();
        frame();
        assertEquals(1, list.getChildCount());
        // Titles count pages from 1, so page index 2 reads "Page 3".
        assertEquals("Page 3", bookmarkTitle(list, 0));
        // The add button is disabled because the current page already has a bookmark.
        assertTrue(!add.isEnabled());
        // Closes the outline, turns to the first page and reopens it, so the add button becomes
        // enabled again.
        activity.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
        activity.setPage(0);
        showPage(0);
        activity.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
        add.performClick();
        frame();
        assertEquals(2, list.getChildCount());
        // The new bookmark is listed below the first.
        assertEquals("Page 1", bookmarkTitle(list, 1));

        // In edit mode a long-pressed bookmark is dragged above the other; the order is kept when
        // editing ends.
        outline.findViewById(R.id.pspdf__outline_bookmarks_edit).performClick();
        frame();
        // Edit mode shows a drag handle on each row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pspdf__bookmark_list_drag_handle).getVisibility());
        View second = row(list, 1);
        // Long-presses the second row at x 50 and drags it to y 5, above the first row.
        drag(list, 50, second.getTop() + second.getHeight() / 2f, 50, 5, true);
        assertEquals("Page 1", bookmarkTitle(list, 0));
        outline.findViewById(R.id.pspdf__outline_bookmarks_edit).performClick();
        frame();
        // The new order is stored on the bookmarks as sort keys: the provider's second bookmark
        // ends with key 0.
        assertEquals(Integer.valueOf(0), bookmarks().get(1).getSortKey());

        // A bookmark swiped to the left is removed; a short swipe removes nothing.
        outline.findViewById(R.id.pspdf__outline_bookmarks_edit).performClick();
        View first = row(list, 0);
        // A 50 px swipe left, from x 300 to 250, is too short to remove anything.
        drag(list, 300, first.getTop() + first.getHeight() / 2f, 250, first.getTop() + first.getHeight() / 2f, false);
        assertEquals(2, bookmarks().size());
        // A 320 px swipe left, from x 340 to 20, removes the top row's bookmark, "Page 1".
        drag(list, 340, first.getTop() + first.getHeight() / 2f, 20, first.getTop() + first.getHeight() / 2f, false);
        assertEquals(1, bookmarks().size());
        assertEquals(1, list.getChildCount());
        assertEquals("Page 3", bookmarkTitle(list, 0));

        // A tap on a bookmark shows its page and closes the view.
        outline.findViewById(R.id.pspdf__outline_bookmarks_edit).performClick();
        list.getChildAt(0).performClick();
        assertEquals(View.GONE, outline.getVisibility());
        showPage(2);
    }

    @Test
    public void thumbnailBarPicksEvenlySpreadPagesAndOutlineSkipsUntitledBranches() {
        // No room or no pages: none; fewer pages than slots: all; one slot: the first; otherwise
        // evenly spread (rounded up) and ending on the last page; never more than 25.
        assertEquals(java.util.Collections.emptyList(), PSPDFThumbnailBar.selectThumbnailPages(10, 0));
        assertEquals(java.util.Arrays.asList(0, 1, 2), PSPDFThumbnailBar.selectThumbnailPages(3, 8));
        assertEquals(java.util.Collections.singletonList(0), PSPDFThumbnailBar.selectThumbnailPages(5, 1));
        // The expected lists step by (pages - 1) / (slots - 1) rounded up: 99 / 9 = 11 for 100
        // pages in 10 slots, and 5 / 3 rounds up to 2 for 6 pages in 4, giving 0, 2, 4 and then
        // the last page, 5.
        assertEquals(java.util.Arrays.asList(0, 11, 22, 33, 44, 55, 66, 77, 88, 99), PSPDFThumbnailBar.selectThumbnailPages(100, 10));
        assertEquals(java.util.Arrays.asList(0, 2, 4, 5), PSPDFThumbnailBar.selectThumbnailPages(6, 4));
        // 40 slots over 1000 pages are capped at 25.
        assertEquals(25, PSPDFThumbnailBar.selectThumbnailPages(1000, 40).size());

        // An entry without a title is left out with its children; its siblings stay.
        com.pspdfkit.document.OutlineElement hidden = new com.pspdfkit.document.OutlineElement("", 0, 0, null, null, true,
                java.util.Collections.singletonList(new com.pspdfkit.document.OutlineElement("Child", 0, 0, null, null, true,
                        java.util.Collections.<com.pspdfkit.document.OutlineElement>emptyList())));
        // This entry's action goes to page index 4.
        com.pspdfkit.document.OutlineElement shown = new com.pspdfkit.document.OutlineElement("Shown", 0, 0,
                new com.pspdfkit.annotations.actions.GoToAction(4), null, true, java.util.Collections.<com.pspdfkit.document.OutlineElement>emptyList());
        com.pspdfkit.framework.OutlineAdapter adapter = new com.pspdfkit.framework.OutlineAdapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(hidden, shown));
        // The untitled entry and its child are both dropped, leaving only "Shown".
        assertEquals(1, adapter.getCount());
        View item = adapter.getView(0, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        // Page index 4 is displayed as "5", counting from 1.
        assertEquals("5", ((TextView) item.findViewById(R.id.pspdf__outline_page_number)).getText().toString());
    }
}
