/*
 * Checks the analytics dispatcher held in GlobalState. A client registers only once, and each
 * event reaches every registered client with its own copy of the data. A client that throws does
 * not stop delivery. A reset of GlobalState drops all subscriptions.
 */
package com.pspdfkit.framework;

import android.os.Bundle;

import com.pspdfkit.analytics.AnalyticsClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Reset after each test so registered clients do not carry into the next one.
     */
    @After
    public void reset() {
        GlobalState.reset();
    }

    @Test
    public void eventsReachEachRegisteredClientUntilItLeaves() {
        AnalyticsDispatcher analytics = GlobalState.getAnalytics();
        final List<String> received = new ArrayList<>();
        AnalyticsClient failing = new AnalyticsClient() {
            @Override
            public void onEvent(String name, Bundle data) {
                data.putString("changed", "by the failing client");
                throw new IllegalStateException("client fails");
            }
        };
        AnalyticsClient recording = new AnalyticsClient() {
            @Override
            public void onEvent(String name, Bundle data) {
                received.add(name + " " + data.getInt("page_index") + " " + data.getString("action") + " " + data.getString("changed"));
            }
        };
        assertTrue(analytics.registerClient(failing));
        assertTrue(analytics.registerClient(recording));
        // Registering the same client a second time returns false.
        assertFalse(analytics.registerClient(recording));

        // A client that throws neither stops the others nor its own subscription, and each gets its own copy.
        analytics.newEvent("add_bookmark").putInt("page_index", 3).putString("action", "add").send();
        analytics.newEvent("sort_bookmark").putInt("page_index", 4).send();
        // The failing client is registered first and changes its bundle, yet the recorder reads
        // null for that key. The second event's action is null because it was never put.
        assertEquals("[add_bookmark 3 add null, sort_bookmark 4 null null]", received.toString());

        assertTrue(analytics.unregisterClient(failing));
        assertFalse(analytics.unregisterClient(failing));
        // The reset after unregistering drops the recording client too, so the next event adds
        // nothing.
        GlobalState.reset();
        analytics.newEvent("rename_bookmark").send();
        assertEquals(2, received.size());
        assertTrue(analytics.clientSubscriptions.isEmpty());
    }
}
