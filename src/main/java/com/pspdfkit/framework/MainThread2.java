package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Static checks for the main thread plus an executor that posts work to it.
 */
public final class MainThread2 {

    /** Throws an {@link IllegalStateException} with the given message if not called from the main thread. */
    @SuppressWarnings("WeakerAccess")
    public static void checkMainThread(@NonNull final String target) {
        // Off the main thread this throws with target as the message, so callers pass a
        // description of the operation.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(target);
        }
    }

    /** Returns true if we're running on the main thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static ManagedExecutor createExecutor(@NonNull final String tag) { return new ManagedExecutor(tag); }

    /** Executes runnables on the main thread. */
    public static final class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper, so every posted runnable runs on the UI thread.
         */
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {}

        @Override
        public final void execute(@NonNull final Runnable r) { mainHandler.post(r); }
    }

    public final MainThreadExecutor mainExecutor = new MainThreadExecutor();
}
