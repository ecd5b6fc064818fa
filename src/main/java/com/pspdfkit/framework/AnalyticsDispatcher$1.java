package com.pspdfkit.framework;

import android.os.Bundle;
import android.util.Pair;

import com.pspdfkit.analytics.AnalyticsClient;

import rx.functions.Action1;

/**
 * Forwards analytics events to a single {@link AnalyticsClient}.
 */
public final class AnalyticsDispatcher$1 implements Action1 {
    final AnalyticsDispatcher dispatcher;
    final AnalyticsClient client;

    public AnalyticsDispatcher$1(final AnalyticsDispatcher analyticsDispatcher, final AnalyticsClient client) {
        this.dispatcher = analyticsDispatcher;
        this.client = client;
    }

    /**
     * Runs once for each published event; any Throwable from the client is logged and swallowed so
     * the subscription stays active.
     */
    @Override
    public void call(final Object object) {
        final Pair<String, Bundle> eventPair = (Pair<String, Bundle>)object;
        // Create a copy of the bundle to ensure the client won't
        // modify the original data.
        final String eventName = eventPair.first;
        // A fresh copy for each client, so no client sees changes made by another.
        final Bundle eventData = new Bundle(eventPair.second);
        try {
            // Pass the event to the client.
            client.onEvent(eventName, eventData);
        } catch (Throwable t) {
            PDFLog.logError(7, "PSPDFKit.AnalyticsDispatcher", t, "Analytics client " + client.toString() + " threw an exception.", new Object[0]);
        }
    }
}
