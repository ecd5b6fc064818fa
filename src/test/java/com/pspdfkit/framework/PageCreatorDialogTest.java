/*
 * Robolectric test of the page creator dialog on a 360-by-640 mdpi screen. The dialog is opened
 * for a 600-by-800 document, with a callback that collects each new page configuration into a
 * list. The test lays the dialog out by hand, picks a pattern by a click, a colour by a click and
 * the orientation through the model, then presses add. It checks that exactly one configuration
 * arrives with that pattern, that colour and the swapped size, and that the dialog fragment is
 * gone.
 */
package com.pspdfkit.framework;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.PagePattern;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.utils.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The new page dialog: a pattern, a colour and the orientation make the page it hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PageCreatorDialogTest {

    @Test
    public void chosenPatternColourAndOrientationMakeTheNewPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<NativeNewPageConfiguration> pages = new ArrayList<>();
        // pages::add is the listener, and 600 by 800 is the document page size the dialog starts
        // from.
        PageCreatorDialogFragment.open(activity.getSupportFragmentManager(), pages::add, 600, 800);
        // Idling lets the fragment transaction commit and the dialog build its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PageCreatorDialogFragment dialog = (PageCreatorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG");
        View root = dialog.getDialog().getWindow().getDecorView();
        // The measure and layout at 720 wide give the pager and the colour RecyclerView their
        // child views before getChildAt is called.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());

        // The third pattern (5 mm grid), by a tap on its picture in the pager.
        dialog.pageTypesPager.getChildAt(2).findViewById(R.id.pspdf__page_creator_page_type_image).performClick();
        // The fourth colour.
        RecyclerView colors = root.findViewById(R.id.pspdf__page_creator_color_recycler_view);
        // Child index 3 matches colorAt(3), which the assert below compares against.
        colors.getChildAt(3).findViewById(R.id.pspdf__page_creator_color_item).performClick();
        // Landscape.
        dialog.model.sizeIndex = NewPageTemplate.OptionConstants.SECOND_OPTION;

        // A template for another document's pages leaves this dialog's document size as it is.
        new NewPageTemplate(new Size(300, 400));

        root.findViewById(R.id.pspdf__page_creator_add_btn).performClick();
        // Idling lets the add click deliver its configuration and dismiss the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pages.size());
        NativeNewPageConfiguration page = pages.get(0);
        assertEquals(PagePattern.GRID_5MM, page.getPagePattern());
        assertEquals(NewPageTemplate.colorAt(3).colorValue, page.getBackgroundColor());
        // The document's page size, landscape: the longer side across.
        assertEquals(800, page.getPageSize().width, 0);
        // Portrait 600 by 800 in landscape swaps to 800 wide and 600 high, with an exact match
        // required.
        assertEquals(600, page.getPageSize().height, 0);
        // After adding, the dialog is no longer found under its tag in the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG"));
    }
}
