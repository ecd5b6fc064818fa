/*
 * Runs a tracking session inside Robolectric against a local TrackingServer, and checks what
 * reaches that server. Before each test a new server starts, its log URL goes into the
 * "tracking.logUrl" system property, and the session singleton is cleared by reflection, so each
 * getInstance call builds a fresh session. The tests cover the fields a page view carries, when a
 * batch is sent, how a failed send is kept in a file and resent, how the sampling decision is
 * stored in shared preferences, and how the session and visitor ids behave across sessions and
 * processes.
 */
package de.dorsalin.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingSessionTest {

    private Context context;
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 leaves the choice of port to the server; the failed-send test reads the chosen
        // port back out of the log URL.
        server = TrackingServer.start(0);
        System.setProperty("tracking.logUrl", server.getLogUrl());
        // Clears any session left by an earlier test, which would otherwise still hold the
        // previous server's URL and settings.
        newProcess();
    }

    @After
    public void tearDown() {
        // In the failed-send test this stops the server restarted there, because that test
        // replaces the field.
        server.stop();
        System.clearProperty("tracking.logUrl");
    }

    /** The session is a process-wide singleton: a new process starts without it. */
    private static void newProcess() throws Exception {
        // If the field is renamed, getDeclaredField throws NoSuchFieldException and every test
        // fails in setUp; the null target works because the field is static.
        Field instance = TrackingSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static TrackingPageView page(String id) {
        TrackingPageView view = new TrackingPageView();
        view.addPageId(id);
        return view;
    }

    @Test
    public void pageViewReachesServerWithItsFields() throws Exception {
        TrackingSession session = TrackingSession.getInstance(context, "key1", false);
        TrackingPageView view = page("Shop");
        view.addContent("Shop/Basket");
        view.addOrderProcess("2_Basket");
        view.addLogin("anna", 0);
        view.addTarget("downloads", "manual.pdf", 1, new TargetRule("d"));
        view.addProductAddToBasket(new BasketItem("P-7", "Pen", 2.5, "Office", 3, "blue", null, null));
        view.addProductBuy(new BasketItem("P-8", "Ink", 4.0, "Office", 1, null, null, null));
        session.addPageView(view);

        JSONObject got = server.awaitPageViews(1, 10000).get(0);
        assertEquals("key1", got.getString("clientKey"));
        assertEquals("Shop", got.getString("pageId"));
        assertEquals("Shop/Basket", got.getString("content"));
        // Neither value is set by the test, so the session adds both to every page view.
        assertEquals("Android/Reader", got.getString("siteid"));
        assertEquals("mobile", got.getString("source"));
        assertEquals("2_Basket", got.getString("orderProcess"));
        // The test checks only that the login does not arrive unchanged, not what form it takes.
        assertNotEquals("anna", got.getJSONArray("login").getString(0));
        // Index 3 holds the rule passed as the fourth argument of addTarget, whose value is "d".
        assertEquals("d", got.getJSONArray("Target").getString(3));
        // Two products arrive as an array of arrays.
        JSONArray events = got.getJSONArray("ec_Event");
        assertEquals(2, events.length());
        JSONArray event = events.getJSONArray(0);
        // Each product gives an array whose entries follow the BasketItem arguments after a
        // leading event name: "P-7" is at 1, and the quantity 3, the fifth argument, is at 5.
        assertEquals("c_add", event.getString(0));
        assertEquals("P-7", event.getString(1));
        assertEquals(3, event.getInt(5));
        assertEquals("P-8", events.getJSONArray(1).getString(1));
    }

    @Test
    public void batchWaitsForTimeoutOrSubmit() throws Exception {
        // The last argument is the batch timeout: with 1, the two views are not sent within 300 ms
        // but do arrive inside the 10-second wait.
        TrackingSession session = TrackingSession.getInstance(context, "key1", false, 1);
        session.addPageView(page("a"));
        session.addPageView(page("b"));
        Thread.sleep(300);
        assertEquals(0, server.getPageViews().size());
        assertEquals(2, server.awaitPageViews(2, 10000).size());

        // With 3600, nothing goes out on its own within the 300 ms, so "c" arrives only because of
        // submitBatch, at index 2 after the two earlier views.
        session.setBatchAutoTransmitTimeout(3600);
        session.addPageView(page("c"));
        Thread.sleep(300);
        assertEquals(2, server.getPageViews().size());
        session.submitBatch();
        assertEquals("c", server.awaitPageViews(3, 10000).get(2).getString("pageId"));
    }

    @Test
    public void failedSendKeepsThirtyNewestAndResendsThemFirst() throws Exception {
        // The greedy pattern keeps the digits between the last colon and the slash after them, so
        // the server can come back on the same port that the session already uses.
        int port = Integer.parseInt(server.getLogUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        TrackingSession session = TrackingSession.getInstance(context, "key1", false, 3600);
        // Thirty-two views are sent to a stopped server; the backup keeps the 30 newest, so p0 and
        // p1 are dropped and p2 to p31 remain.
        for (int i = 0; i < 32; i++) {
            session.addPageView(page("p" + i));
        }
        session.submitBatch();
        File backup = new File(context.getFilesDir(), "emos.json");
        // Polls for up to 100 times 100 ms, that is 10 s; the extra 200 ms gives the write time to
        // finish after the file first appears.
        for (int i = 0; i < 100 && !backup.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertTrue(backup.exists());

        server = TrackingServer.start(port);
        session.addPageView(page("new"));
        session.submitBatch();
        // 31 is the 30 kept views plus "new". The kept views are sent first and in their order,
        // and the file is deleted once they have been sent.
        List<JSONObject> got = server.awaitPageViews(31, 10000);
        assertEquals(31, got.size());
        assertEquals("p2", got.get(0).getString("pageId"));
        assertEquals("p31", got.get(29).getString("pageId"));
        assertEquals("new", got.get(30).getString("pageId"));
        assertFalse(backup.exists());
    }

    @Test
    public void errorStatusKeepsTheBatch() throws Exception {
        // The server answers "not found" outside its log path.
        System.setProperty("tracking.logUrl", server.getLogUrl().replaceAll("(:\\d+)/.*", "$1/missing/"));
        TrackingSession.getInstance(context, "key1", false).addPageView(page("a"));
        File backup = new File(context.getFilesDir(), "emos.json");
        for (int i = 0; i < 100 && !backup.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backup.exists());
    }

    @Test
    public void samplingDecisionIsKeptAndRateOneClearsIt() throws Exception {
        TrackingSession session = TrackingSession.getInstance(context, "key1", false);
        assertThrows(IllegalArgumentException.class, () -> session.setSamplingRate(0));

        SharedPreferences prefs = context.getSharedPreferences("dorsalin-tracking", Context.MODE_PRIVATE);
        session.setSamplingRate(5);
        assertEquals(5, prefs.getInt("sampling-rate", 0));
        // The stored decision is reused while the rate stays the same.
        prefs.edit().putBoolean("sampling-tracking-allowed", false).commit();
        session.setSamplingRate(5);
        session.addPageView(page("dropped"));

        // A rate of 1 removes the stored rate and lets every view through.
        session.setSamplingRate(1);
        assertFalse(prefs.contains("sampling-rate"));
        session.addPageView(page("kept"));
        List<JSONObject> got = server.awaitPageViews(1, 10000);
        // The extra wait shows that "dropped" does not arrive late: only "kept" is on the server.
        Thread.sleep(300);
        assertEquals(1, server.getPageViews().size());
        assertEquals("kept", got.get(0).getString("pageId"));
    }

    @Test
    public void nextSessionGetsNewIdWhileVisitorStays() throws Exception {
        TrackingSession session = TrackingSession.getInstance(context, "key1", false);
        session.addPageView(page("a"));
        JSONObject first = server.awaitPageViews(1, 10000).get(0);
        session.startNextSession();
        session.addPageView(page("b"));
        JSONObject second = server.awaitPageViews(2, 10000).get(1);
        // The visitor id survives the reset of the static field, so it has to be kept outside the
        // singleton.
        newProcess();
        TrackingSession.getInstance(context, "key1", false).addPageView(page("c"));
        JSONObject third = server.awaitPageViews(3, 10000).get(2);

        assertNotEquals(first.getString("emsid"), second.getString("emsid"));
        assertNotEquals(second.getString("emsid"), third.getString("emsid"));
        assertEquals(first.getString("emvid"), second.getString("emvid"));
        assertEquals(first.getString("emvid"), third.getString("emvid"));
    }
}
