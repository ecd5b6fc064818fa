/*
 * Tests the ping and version-check actions against a local product server started before each
 * test. The server's address reaches the actions through a system property, set in setup and
 * cleared in teardown. Each action runs on an RxJava io worker that it is also given, reports
 * through a NativeResponseCallback whose latch the test waits on, and releases that worker once
 * done. The checks cover status codes, bodies, the server's recorded pings and the error flag for
 * calls that cannot be made.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import productserver.ProductServer;
import rx.Scheduler;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The engine's server calls, made on a worker against the stand-in product server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private ProductServer server;

    @Before
    public void startServer() throws Exception {
        // The property is read by the code under test, so it must be set before any action is
        // scheduled.
        server = ProductServer.start(0);
        System.setProperty("pspdfkit.serverUrl", server.getUrl());
    }

    @After
    public void stopServer() {
        // The property is process-wide, so it is cleared to keep it out of other tests.
        System.clearProperty("pspdfkit.serverUrl");
        server.stop();
    }

    @Test
    public void pingPostsThePayloadAndReportsTheAnswer() throws Exception {
        String deviceInfo = ServerInfo.getDeviceInfoJson(RuntimeEnvironment.getApplication());
        Scheduler.Worker worker = Schedulers.io().createWorker();
        Response response = new Response();
        // The action gets the worker it runs on so it can release that worker after answering.
        worker.schedule(new ServerPingAction(deviceInfo.getBytes(StandardCharsets.UTF_8), response, worker));
        response.await();

        assertFalse(response.error);
        assertEquals(200, response.statusCode);
        // The reply's JSON counts one ping, and the server recorded the app's package name as
        // bundle_id from the payload.
        assertEquals(1, new JSONObject(response.body).getInt("pings"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), server.getPings().get(0).getString("bundle_id"));
        assertReleased(worker);

        // A payload the server can't read is answered with its error status, not as a failed call.
        worker = Schedulers.io().createWorker();
        response = new Response();
        worker.schedule(new ServerPingAction("not json".getBytes(StandardCharsets.UTF_8), response, worker));
        response.await();
        assertFalse(response.error);
        assertEquals(400, response.statusCode);
        // Still one recorded ping: the unreadable payload was not stored.
        assertEquals(1, server.getPings().size());
    }

    @Test
    public void versionCheckGetsTheLatestVersion() throws Exception {
        Response response = check();
        assertFalse(response.error);
        // Until a latest version is set, the server answers 404, which arrives as a normal
        // response with error false.
        assertEquals(404, response.statusCode);

        server.setLatestVersion("2.7.0");
        response = check();
        assertEquals(200, response.statusCode);
        assertEquals("2.7.0", new JSONObject(response.body).getString("version"));
    }

    @Test
    public void failedCallsReportTheErrorAndReleaseTheWorker() throws Exception {
        // A null payload is sent nowhere.
        Scheduler.Worker worker = Schedulers.io().createWorker();
        Response response = new Response();
        worker.schedule(new ServerPingAction(null, response, worker));
        response.await();
        // With no payload, the callback gets error true, status 0 and a null body, and the worker
        // is still released.
        assertTrue(response.error);
        assertEquals(0, response.statusCode);
        assertNull(response.body);
        assertReleased(worker);

        // Without a server setting there is nothing to connect to.
        System.clearProperty("pspdfkit.serverUrl");
        response = check();
        assertTrue(response.error);
        // The error message names the missing property.
        assertTrue(response.errorMessage.contains("pspdfkit.serverUrl"));

        // A server that is gone.
        System.setProperty("pspdfkit.serverUrl", server.getUrl());
        // The property is set again but the server is stopped, so the call has an address that
        // nobody answers. It reports an error with status 0.
        server.stop();
        response = check();
        assertTrue(response.error);
        assertEquals(0, response.statusCode);
    }

    /** The worker is released right after the callback has the answer. */
    private static void assertReleased(Scheduler.Worker worker) throws InterruptedException {
        // Polls up to 100 times, 10 ms apart, about one second in all, since the release may come
        // just after the callback.
        for (int i = 0; i < 100 && !worker.isUnsubscribed(); i++) {
            Thread.sleep(10);
        }
        assertTrue(worker.isUnsubscribed());
    }

    /**
     * Runs one version check on a fresh io worker and waits for its answer.
     */
    private static Response check() throws InterruptedException {
        Scheduler.Worker worker = Schedulers.io().createWorker();
        Response response = new Response();
        worker.schedule(new VersionCheckAction(response, worker));
        response.await();
        return response;
    }

    private static final class Response extends NativeResponseCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        String body;
        int statusCode;
        boolean error;
        String errorMessage;

        @Override
        public void didReceiveResponse(byte[] body, int statusCode, boolean error, String errorMessage) {
            // Body bytes are decoded as UTF-8, and a null body stays null.
            this.body = body == null ? null : new String(body, StandardCharsets.UTF_8);
            this.statusCode = statusCode;
            this.error = error;
            this.errorMessage = errorMessage;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test if no answer arrives within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }
}
