/*
 * Drives the default document editor listener's file chooser results and its Done handling against
 * a real PDF under Robolectric. It checks that export and save-as need the document editor licence
 * feature, that a missing folder or a cancelled replace writes nothing, and that confirmed writes
 * land at the chosen file. Every successful write reports through a callback that stores the Uri
 * in a shared field, which awaitWritten polls and then resets, so each write must be awaited
 * before the next one is checked. A second test checks that the editing dispatcher delivers mode
 * and selection events only to registered listeners and refuses to notify from a background
 * thread.
 */
package com.pspdfkit.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupMenu;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.TestPdfs;
import com.pspdfkit.framework.DocumentEditingDispatcher;
import com.pspdfkit.framework.DocumentEditor;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.Licence;
import com.pspdfkit.ui.special_mode.controller.DocumentEditingController;
import com.pspdfkit.ui.special_mode.manager.DocumentEditingManager;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The document editor's save and export flows through the default editor listener. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditorTest {
    /**
     * Holds the source and target PDFs; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built and set up per test instance, because JUnit makes a new instance for each test method;
     * it supplies the context and the strings that the dialogs are matched against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The last Uri the callback reported; null means nothing has been written since awaitWritten
     * last reset it.
     */
    private Uri written;

    @After
    public void tearDown() {
        // Clears process-wide cached state so that nothing one test left behind carries into the
        // next.
        GlobalState.getCache().clear();
    }

    @Test
    public void exportsAndSavesWhereTheUserChoosesOnlyWithTheLicence() throws Exception {
        // The full save below keeps three pages, and exporting pages 0 and 2 puts the word
        // searched for on the export's second page, so the text comes from the source's page 2.
        File source = TestPdfs.create(folder.newFile("source.pdf"), false);
        PSPDFDocument document = PSPDFKit.openDocument(activity, Uri.fromFile(source), null);
        DocumentEditor editor = new DocumentEditor(document);
        PSPDFDefaultDocumentEditorListener listener = new PSPDFDefaultDocumentEditorListener.Builder().create();
        // Each successful write reports its target here.
        PSPDFDocumentEditorListenerCallback callback = uri -> written = uri;
        File target = folder.newFile("export.pdf");
        // Zero-based page indices: the export should be a two-page file whose second page is the
        // source's third.
        HashSet<Integer> pages = new HashSet<>(Arrays.asList(0, 2));

        // The licence refuses the editor: the user is told that the document could not be saved.
        listener.onFileChooserResult(activity, editor, Uri.fromFile(target), pages, PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE, callback);
        // The target was just created empty by newFile, so a length of 0 below shows that the
        // refused export wrote no bytes.
        AlertDialog error = awaitDialog(activity.getString(R.string.pspdf__document_could_not_be_saved));
        assertNull(written);
        assertEquals(0, target.length());
        // Dismissed so that a later awaitDialog does not match this dialog while it is still
        // showing.
        error.dismiss();

        // With the feature the chosen pages are exported to the empty file.
        Licence.openFeature("document_editor");
        // The same request as before, now with the feature opened, so only the licence decides
        // between refusal and export.
        listener.onFileChooserResult(activity, editor, Uri.fromFile(target), pages, PSPDFDocumentEditorListener.EXPORT_FILE_CHOOSER_REQUEST_CODE, callback);
        awaitWritten(Uri.fromFile(target));
        try (PDDocument exported = Loader.loadPDF(target)) {
            assertEquals(2, exported.getNumberOfPages());
            // PDFTextStripper counts pages from one, so the range 2..2 is the export's second
            // page.
            assertTrue(new org.apache.pdfbox.text.PDFTextStripper() {{ setStartPage(2); setEndPage(2); }}.getText(exported).contains("needle"));
        }

        // Saving as into a missing folder is refused, once.
        int shown = ShadowDialog.getShownDialogs().size();
        // The parent folder "missing" is never created, so the file cannot be written there.
        File missing = new File(folder.getRoot(), "missing/saved.pdf");
        // An empty page set with the save request code; save-as writes the whole document, as the
        // three-page check further down shows.
        listener.onFileChooserResult(activity, editor, Uri.fromFile(missing), new HashSet<>(), PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE, callback);
        awaitDialog(activity.getString(R.string.pspdf__document_edit_not_supported)).dismiss();
        // Keeps the main looper running for a while so that a second, late dialog would have time
        // to appear before the count is checked.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        // Exactly one new dialog: the refusal was shown and not repeated.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNull(written);

        // Saving as over a file that holds something asks first; cancelling writes nothing.
        listener.onFileChooserResult(activity, editor, Uri.fromFile(target), new HashSet<>(), PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE, callback);
        // The target now holds the export, so the listener asks before replacing it, naming the
        // file in the message.
        AlertDialog replace = awaitDialog(activity.getString(R.string.pspdf__replace_file_message, "export.pdf"));
        // The negative button cancels the replacement.
        replace.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(written);
        listener.onFileChooserResult(activity, editor, Uri.fromFile(target), new HashSet<>(), PSPDFDocumentEditorListener.SAVE_FILE_CHOOSER_REQUEST_CODE, callback);
        // The same request again, this time confirmed, overwrites the export with the full
        // document.
        awaitDialog(activity.getString(R.string.pspdf__replace_file_message, "export.pdf")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitWritten(Uri.fromFile(target));
        try (PDDocument saved = Loader.loadPDF(target)) {
            assertEquals(3, saved.getNumberOfPages());
        }

        // Done offers saving in place; that writes the document back to its own file.
        listener.onDone(activity, editor, new View(activity), true, callback);
        // onDone with true shows a popup menu; the save item is triggered through the shadow's
        // stored click listener instead of a touch on the popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pspdf__menu_document_editor_save));
        // Saving in place reports the source's own Uri to the callback.
        awaitWritten(Uri.fromFile(source));
        try (PDDocument saved = Loader.loadPDF(source)) {
            assertEquals(3, saved.getNumberOfPages());
        }

        // Where the document can't be saved in place, Done asks where to save it instead.
        AppCompatActivity compat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With false the listener starts the system's create-document picker instead of saving;
        // the intent is read from the activity's started intents.
        listener.onDone(compat, editor, new View(compat), false, callback);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(compat).getNextStartedActivity().getAction());
    }

    @Test
    public void editingListenersHearTheModeAndSelectionOnTheMainThreadOnly() throws Exception {
        DocumentEditingDispatcher dispatcher = new DocumentEditingDispatcher();
        // An empty anonymous controller is enough, because the listeners compare it only by
        // identity.
        DocumentEditingController controller = new DocumentEditingController() { };
        java.util.List<String> heard = new java.util.ArrayList<>();
        // Records whether the controller it receives is the very one that was notified.
        DocumentEditingManager.OnDocumentEditingModeChangeListener mode = c -> heard.add("mode " + (c == controller));
        dispatcher.registerDocumentEditingModeChangeListener(mode);
        dispatcher.registerDocumentEditingPageSelectionChangeListener(c -> heard.add("selection"));
        dispatcher.notifyEnterDocumentEditingMode(controller);
        dispatcher.notifyDocumentEditingPageSelectionChanged(controller);
        // After this unregistration the second enter notification reaches no listener, so the list
        // keeps only the first two entries.
        dispatcher.unregisterDocumentEditingModeChangeListener(mode);
        dispatcher.notifyEnterDocumentEditingMode(controller);
        assertEquals(Arrays.asList("mode true", "selection"), heard);

        // A one-slot array, because the thread's lambda can only write to an effectively final
        // reference.
        Throwable[] failure = new Throwable[1];
        Thread background = new Thread(() -> {
            try {
                dispatcher.notifyDocumentEditingPageSelectionChanged(controller);
            } catch (IllegalStateException e) {
                failure[0] = e;
            }
        });
        // join makes the background call finish before the checks below read the result.
        background.start();
        background.join();
        assertTrue(failure[0] instanceof IllegalStateException);
        // The refused call added nothing to the list.
        assertEquals(2, heard.size());
    }

    /**
     * Polls for up to 20 seconds until the callback has fired, then checks the Uri. Resetting the
     * field afterwards makes the next wait start from null.
     */
    private void awaitWritten(Uri uri) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // Each idle runs main-thread work and then sleeps, which gives work on other threads time
        // to post its result.
        while (written == null && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals(uri, written);
        // Without this reset, a later awaitWritten would see the old value and return at once.
        written = null;
    }

    /**
     * Returns the most recent alert dialog once it is showing with exactly this message; an older
     * dialog that is still open with other text never matches. The test fails after 20 seconds.
     */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null", so a dialog without a message
            // simply fails to match.
            if (dialog != null && dialog.isShowing() && message.contentEquals(String.valueOf(shadowOf(dialog).getMessage()))) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog saying " + message);
    }

    private static void idle() throws InterruptedException {
        // Runs all main-looper work that is due now.
        shadowOf(Looper.getMainLooper()).idle();
        // Real time for threads other than the main one.
        Thread.sleep(10);
    }
}
