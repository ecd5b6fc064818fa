/*
 * Holds process-wide singletons: a service factory, a document cache, a bitmap pool, an analytics
 * dispatcher, a lazily built page cache and the application context. The static block builds all
 * but the page cache and context when the class loads. initialize stores the context and reset
 * tears state down, so getAppContext returns null before initialize and after reset.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsClient;

public final class GlobalState
{
    @Nullable
    static PageCache manager;

    @NonNull
    static MainThread2 serviceFactory;
    @NonNull
    static DocumentCache cache;
    @NonNull
    static BitmapPool sessionState;
    @NonNull
    static AnalyticsDispatcher analytics;
    @Nullable
    static Context appContext;

    static {
        serviceFactory = new MainThread2();
        cache = new DocumentCache();
        sessionState = new BitmapPool();
        analytics = new AnalyticsDispatcher();
    }

    @NonNull
    public static synchronized PageCache getManager()
    {
        // Created under the class lock so concurrent callers share one instance; reset sets it
        // back to null and the next call builds a fresh one.
        if (manager == null) {
            manager = new PageCache();
        }

        return manager;
    }

    @NonNull
    public static MainThread2 getServiceFactory()
    {
        return serviceFactory;
    }

    @NonNull
    public static DocumentCache getCache()
    {
        return cache;
    }

    @NonNull
    public static BitmapPool getSessionState()
    {
        return sessionState;
    }

    @NonNull
    public static AnalyticsDispatcher getAnalytics()
    {
        return analytics;
    }

    public static void initialize(@NonNull Context context) {
        // Keeps the application context instead of the given one, so an activity passed in is not
        // held for the life of the process.
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Unregisters every analytics client, clears the document cache and the native page cache,
     * replaces the bitmap pool and drops the context; serviceFactory, cache and analytics keep
     * their same instances.
     */
    public static synchronized void reset() {
        // Clean analytics
        for (AnalyticsClient client : analytics.clientSubscriptions.keySet()) {
            analytics.unregisterClient(client);
        }

        // get rid of all cached documents
        cache.clear();
        if (manager != null) {
            manager.nativeCache.clear();
            manager = null;
        }
        sessionState = new BitmapPool();
        appContext = null;
    }
}
