package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.framework.jni.NativePageCache;

import java.util.Locale;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Page cache.
 */
public final class PageCache {

    /**
     * The default page cache size in bytes. 15MB by default.
     */
    private static final int DEFAULT_SIZE = 15 * 1024 * 1024;

    /**
     * The current native cache size.
     */
    private int cacheSize = DEFAULT_SIZE;

    /**
     * The native cache object.
     */
    @NonNull
    @VisibleForTesting
    public NativePageCache nativeCache;

    /**
     * Creates new page cache with default size.
     */
    public PageCache() {
        // Create cache instance with default size.
        nativeCache = NativePageCache.create(cacheSize);
    }

    /**
     * Sets the cache size (in bytes).
     *
     * @param size New cache size.
     */
    public synchronized void setCacheSize(int size) {
        // Set new native cache size.
        cacheSize = size;
        // The stored size is kept in step with the native cache; both are updated under this
        // object's lock so concurrent callers cannot leave them disagreeing.
        nativeCache.setSize(size);
    }

    /**
     * Removes all previously cached pages of a document.
     *
     * @param uid       Document UID.
     * @param pageCount Number of pages to be removed starting from page 0. The number should match
     *                  the number of pages in document.
     */
    public Completable removePages(@NonNull final String uid, final int pageCount) {
        // The removal runs only on subscription, so nothing is evicted until the caller subscribes
        // to the returned Completable.
        Completable completable = Completable.fromAction(new Action0() {
            @Override
            public void call() {
                // Remove every page by its page key.
                for (int i = 0; i < pageCount; i++) {
                    // Keys are rebuilt with pageKey, so a pageCount smaller than the real page
                    // count leaves later pages cached; zero or a negative count removes nothing.
                    nativeCache.remove(pageKey(uid, i));
                }
            }
        });
        GlobalState.getServiceFactory();
        // Removal of many pages is moved to the computation scheduler so the loop does not block
        // the subscribing thread.
        return completable.subscribeOn(Schedulers.computation());
    }

    /**
     * Removes a single previously cached page of a document.
     *
     * @param uid       Document UID.
     * @param pageIndex Index of the page to be removed.
     */
    public Completable removePage(@NonNull final String uid, @IntRange(from = 0) final int pageIndex) {
        // Unlike removePages, no scheduler is applied here, so the single removal runs on whatever
        // thread subscribes.
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                nativeCache.remove(pageKey(uid, pageIndex));
            }
        });
    }

    /**
     * Returns a unique page key in a format: "d[D]p[P]_" where [D] is document UID param and [P] is
     * the page param.
     *
     * @param uid       Document UID.
     * @param pageIndex Page index that is being used inside the document.
     * @return A unique page key. All underlying renditions will have this key as a prefix.
     */
    @NonNull
    public static String pageKey(@NonNull String uid, @IntRange(from = 0) int pageIndex) {
        // The key embeds the default locale, so digits of the page index follow that locale; keys
        // must be built the same way everywhere to match cached entries.
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", uid, pageIndex);
    }

}
