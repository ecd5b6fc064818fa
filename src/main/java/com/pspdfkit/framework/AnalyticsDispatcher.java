/*
 * Fans analytics events out to every registered client. A caller gets a builder from newEvent,
 * fills a Bundle with int and string values (or page and type data taken from an annotation or
 * bookmark), and send publishes the event name and that Bundle on one shared subject.
 * registerClient subscribes a ClientForwarder for the client and keeps the returned Subscription
 * in the map, so unregisterClient can cancel exactly that subscription. Each forwarder hands its
 * client a copy of the Bundle and logs anything the client throws.
 */
package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.functions.Action1;

public final class AnalyticsDispatcher {

    /**
     * Keyed by client, so a second registration of an equal client is rejected rather than
     * subscribed twice.
     */
    public final @NonNull Map<AnalyticsClient, Subscription> clientSubscriptions = new ConcurrentHashMap<>();
    /**
     * A PublishSubject replays nothing, so a client gets only events sent after it registered;
     * toSerialized makes onNext calls from several threads reach subscribers one at a time.
     */
    public final @NonNull SerializedSubject<Pair<String, Bundle>, Pair<String, Bundle>> eventSubject = PublishSubject.<Pair<String, Bundle>>create().toSerialized();

    public final class AnalyticsEventBuilder {

        private final String eventName;
        /**
         * send publishes this same instance, and each forwarder copies it before its client sees
         * it.
         */
        private final Bundle params = new Bundle();

        private AnalyticsEventBuilder(final String eventName) {
            this.eventName = eventName;
        }

        /**
         * Bundle keys overwrite, so putting the same key twice keeps only the last value.
         */
        public AnalyticsEventBuilder putInt(final @NonNull String key, final int value) {
            params.putInt(key, value);
            return this;
        }

        public AnalyticsEventBuilder putString(final @NonNull String key, final @NonNull String value) {
            params.putString(key, value);
            return this;
        }

        public AnalyticsEventBuilder withAnnotation(final @NonNull Annotation annotation) {
            putString("annotation_type", annotation.getType().name());
            // withBookmark writes the same "page_index" key, so combining both keeps whichever ran
            // last.
            putInt("page_index", annotation.getPageIndex());

            return this;
        }

        public AnalyticsEventBuilder withBookmark(final @NonNull Bookmark bookmark) {
            // A null page index is stored as -1, so the key is always present.
            putInt("page_index", bookmark.getPageIndex() != null ? bookmark.getPageIndex() : -1);
            // Without a sort key the "sort" entry is left out entirely.
            if (bookmark.getSortKey() != null) {
                putString("sort", bookmark.getSortKey().toString());
            }

            return this;
        }

        /**
         * Each call republishes the same name and Bundle.
         */
        public void send() {
            // Publish the event to all of the subscribed clients.
            eventSubject.onNext(new Pair<>(eventName, params));
        }
    }

    /** Subscribes the client to every event sent from now on; false if it is registered already. */
    public boolean registerClient(final @NonNull AnalyticsClient client) {
        // Fails fast with this message instead of relying on the map's own null handling.
        Objects.requireNonNull(client, "The provided client was null");
        if (clientSubscriptions.containsKey(client)) {
            return false;
        }
        clientSubscriptions.put(client, eventSubject.subscribe(new ClientForwarder(this, client)));
        return true;
    }

    public boolean unregisterClient(final @NonNull AnalyticsClient client) {
        Objects.requireNonNull(client, "The provided client was null");

        if (!clientSubscriptions.containsKey(client)) {
            return false;
        }

        clientSubscriptions.remove(client).unsubscribe();
        return true;
    }

    /**
     * Nothing is published until send is called on the returned builder.
     */
    public AnalyticsEventBuilder newEvent(final @NonNull String eventName) {
        return new AnalyticsEventBuilder(eventName);
    }

    /**
     * Forwards analytics events to a single {@link AnalyticsClient}.
     */
    static final class ClientForwarder implements Action1 {
        final AnalyticsDispatcher dispatcher;
        final AnalyticsClient client;

        ClientForwarder(final AnalyticsDispatcher analyticsDispatcher, final AnalyticsClient client) {
            this.dispatcher = analyticsDispatcher;
            this.client = client;
        }

        @Override
        public void call(final Object object) {
            // The subject only ever emits Pair<String, Bundle>, so this cast holds.
            final Pair<String, Bundle> eventPair = (Pair<String, Bundle>)object;
            // Create a copy of the bundle to ensure the client won't
            // modify the original data.
            final String eventName = eventPair.first;
            final Bundle eventData = new Bundle(eventPair.second);
            try {
                // Pass the event to the client.
                client.onEvent(eventName, eventData);
            } catch (Throwable t) {
                // Catching here keeps a failing client's exception from escaping into the subject
                // and ending this client's subscription.
                PDFLog.logError(7, "PSPDFKit.AnalyticsDispatcher", t, "Analytics client " + client.toString() + " threw an exception.");
            }
        }
    }
}
