/*
 * Sends two page views through one tracking session to a tracking server run in this process, then
 * prints how many page views the server reports having received. main runs the single Robolectric
 * test through JUnitCore. run starts the server before the session is created and stops it in a
 * finally block.
 */
package examples;

import android.content.Context;

import de.dorsalin.android.tracking.BasketItem;
import de.dorsalin.android.tracking.TrackingPageView;
import de.dorsalin.android.tracking.TrackingSession;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

/**
 * The tracking library's example, run under Robolectric with the stand-in tracking server on this
 * machine: one session, two page views (the second with a basket item), one submit.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=examples.TrackingExample
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {

    /**
     * Prints each failure's trace and exits with 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(TrackingExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TrackingServer server = TrackingServer.start(0);
        // The server's log URL is set as a system property before TrackingSession.getInstance is
        // called.
        System.setProperty("tracking.logUrl", server.getLogUrl());
        // The finally block stops the server even if the session, the submit or the wait throws.
        try {
            Context context = RuntimeEnvironment.getApplication();
            TrackingSession session = TrackingSession.getInstance(context, "example-client", false, 60);

            TrackingPageView start = new TrackingPageView();
            start.addPageId("Start");
            start.addContent("Home/Start");
            session.addPageView(start);

            TrackingPageView basket = new TrackingPageView();
            basket.addPageId("Basket");
            basket.addOrderProcess("1_Basket");
            basket.addLogin("customer@example.com", 0);
            basket.addProductAddToBasket(new BasketItem("P-1", "Reader Pro", 9.99, "Apps", 1, "PDF", null, null));
            session.addPageView(basket);

            // Both page views are added before this single submit.
            session.submitBatch();
            // The printed count is the size of the list that awaitPageViews returns for an
            // expected two page views with 10000 as its limit.
            System.out.println("The tracking server received " + server.awaitPageViews(2, 10000).size() + " page views.");
        } finally {
            server.stop();
        }
    }
}
