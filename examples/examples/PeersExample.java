package examples;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quarino.FloatingActionButton_AbsListViewScrollDetectorImpl;
import quarino.FloatingActionButton_RecyclerViewScrollDetectorImpl;
import ralvibex.WebViewCallback;
import ralvibex.WorkBookWebView;
import ralvibex.WorkBookWebViewChromeClient;
import ralvibex.WorkBookWebViewClient;
import selvetor.ScrollerCustomDuration;
import selvetor.SlowViewPager;
import selvetor.ToggleableViewPager;
import selvetor.ZoomableCanvas;

/**
 * The managed-runtime view peers, run under Robolectric with the stand-in host (stubs/mono/android):
 * creates each concrete peer (the views with an activity's context, the clients and the JavaScript
 * callback set on the web view) and prints, per peer, the registrations and the activation the
 * host recorded. No managed code serves the peers' n_* methods here, so none is called.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.PeersExample
 */
@RunWith(RobolectricTestRunner.class)
public class PeersExample {

    /**
     * Runs the test class through JUnit so that Robolectric's runner provides the Android
     * environment. It exits with 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(PeersExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the view peers get a
        // running activity's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorkBookWebView webView = new WorkBookWebView(activity);
        WorkBookWebViewClient client = new WorkBookWebViewClient();
        WorkBookWebViewChromeClient chromeClient = new WorkBookWebViewChromeClient();
        WebViewCallback callback = new WebViewCallback();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        // Pages loaded in the web view see the callback under the name "workbook".
        webView.addJavascriptInterface(callback, "workbook");

        // The peers print in this order.
        Object[] peers = { webView, client, chromeClient, callback, new ZoomableCanvas(activity),
                new ScrollerCustomDuration(activity), new SlowViewPager(activity), new ToggleableViewPager(activity),
                new FloatingActionButton_AbsListViewScrollDetectorImpl(), new FloatingActionButton_RecyclerViewScrollDetectorImpl() };
        for (Object peer : peers) {
            System.out.println(peer.getClass().getName());
            // Its own registration, then those of the peer classes it extends.
            for (Class<?> type = peer.getClass(); type != null; type = type.getSuperclass()) {
                Runtime.Registration registration = Runtime.getRegistration(type);
                // Classes without a registration are skipped.
                if (registration == null) continue;
                // The peer's own class prints as "registered as"; each ancestor prints as
                // "extends" followed by its name.
                System.out.println("  " + (type == peer.getClass() ? "registered as " : "extends " + type.getName() + ", registered as ")
                        + registration.typeName() + (registration.methods().isEmpty() ? ", no methods" : ""));
                for (String method : registration.methods()) {
                    System.out.println("    " + method);
                }
            }
            for (TypeManager.Activation activation : TypeManager.getActivations(peer)) {
                List<String> arguments = new ArrayList<>();
                for (Object argument : activation.arguments()) {
                    // Only the arguments' simple type names are printed, with null printed as
                    // "null".
                    arguments.add(argument == null ? "null" : argument.getClass().getSimpleName());
                }
                System.out.println("  activated as " + activation.typeName() + " with (" + activation.signature() + ") " + arguments);
            }
        }
    }
}
