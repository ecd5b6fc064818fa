/*
 * Routes every static log call through one shared logger, a DefaultLogger that writes to logcat.
 * Each public overload fixes a level, passes -1 as the area when none is given, and hands off to
 * BaseLogger.log. That method filters on the enabled flag and isLoggable, builds the final text
 * from the message, format arguments and stack trace, and passes it to write.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Objects;

/** Centralized logging. **/
public final class PDFLog {
    /**
     * Shared by all the static methods; setLoggingEnabled acts on this instance.
     */
    @NonNull private static BaseLogger logger = new DefaultLogger();

    public static abstract class BaseLogger {
        boolean enabled = true;

        /**
         * The default accepts every level; subclasses override it to filter.
         */
        protected boolean isLoggable(int logLevel) {
            return true;
        }

        final void log(int logLevel, int logAreaBit, @Nullable String tag, @Nullable Throwable exception, @Nullable String message, @NonNull Object... args) {
            // The level is passed to isLoggable, so loggers filter by severity.
            if (!enabled || !isLoggable(logLevel)) {
                return;
            }

            // This runs after the enabled check, so a null tag throws NullPointerException only
            // when the call would otherwise be logged.
            Objects.requireNonNull(tag, "PDFLog needs valid log tag");

            // An empty message counts as absent, so a call with neither text nor exception writes
            // nothing.
            if (message != null && message.equals("")) {
                message = null;
            }
            if (message == null && exception == null) {
                return;
            }

            if (message != null) {
                // Formatting is skipped when there are no arguments, so a message containing a
                // percent sign and no args is written literally.
                if (args.length > 0) {
                    message = String.format(message, args);
                }
                // When both are present, the text is followed by a newline and the exception's
                // stack trace.
                if (exception != null) {
                    message = message + "\n" + Log.getStackTraceString(exception);
                }
            } else {
                // Only an exception was given, so its stack trace becomes the whole message.
                message = Log.getStackTraceString(exception);
            }
            write(logLevel, tag, message);
        }
        public abstract void write(int logLevel, String tag, String message);
    }

    public static abstract class LogcatLogger extends BaseLogger {
        @Override
        public final void write(int logLevel, String tag, String message) {
            // The level doubles as the logcat priority, for example Log.WARN from logWarning.
            Log.println(logLevel, tag, message);
        }
    }


    //###################################################################################################################
    //region Public API

    public static void setLoggingEnabled(boolean enabled) {
        // Sets the flag on the current logger only; log checks it before anything else on every
        // call.
        logger.enabled = enabled;
    }

    /**
     * Output an info log.
     */
    public static void logInfo(int logAreaBit, @NonNull String tag, @Nullable String message, Object... args) {
        logger.log(Log.INFO, logAreaBit, tag, null, message, args);
    }

    /**
     * Output an info log.
     */
    public static void logInfo(@NonNull String tag, @Nullable Throwable e, @Nullable String message, Object... args) {
        // Overloads without an area pass -1 as logAreaBit.
        logger.log(Log.INFO, -1, tag, e, message, args);
    }

    /**
     * Output a warning log.
     */
    public static void logWarning(int logAreaBit, @NonNull String tag, @Nullable String message, Object... args) {
        logger.log(Log.WARN, logAreaBit, tag, null, message, args);
    }

    /**
     * Output a warning log.
     */
    public static void logWarning(int logAreaBit, @NonNull String tag, @Nullable Throwable e, @Nullable String message, Object... args) {
        logger.log(Log.WARN, logAreaBit, tag, e, message, args);
    }

    /**
     * Output a warning log.
     */
    public static void logWarning(@NonNull String tag, @Nullable String message, Object... args) {
        logger.log(Log.WARN, -1, tag, null, message, args);
    }

    /**
     * Output a warning log.
     */
    public static void logWarning(@NonNull String tag, @Nullable Throwable e, @Nullable String message, Object... args) {
        logger.log(Log.WARN, -1, tag, e, message, args);
    }

    /**
     * Output an error log.
     */
    public static void logError(int logAreaBit, @NonNull String tag, @Nullable String message, Object... args) {
        logger.log(Log.ERROR, logAreaBit, tag, null, message, args);
    }

    /**
     * Output an error log.
     */
    public static void logError(int logAreaBit, @NonNull String tag, @Nullable Throwable e, @Nullable String message, Object... args) {
        logger.log(Log.ERROR, logAreaBit, tag, e, message, args);
    }

    /**
     * Output an error log.
     */
    public static void logError(@NonNull String tag, @Nullable String message, Object... args) {
        logger.log(Log.ERROR, -1, tag, null, message, args);
    }

    /**
     * Output an error log.
     */
    public static void logError(@NonNull String tag, @Nullable Throwable e, @Nullable String message, Object... args) {
        logger.log(Log.ERROR, -1, tag, e, message, args);
    }


    /**
     * Because it extends LogcatLogger, assert-level messages that pass the filter are written to
     * logcat.
     */
    public static class AssertLogger extends LogcatLogger {
        @Override
        protected final boolean isLoggable(int logLevel) {
            // Compares the level against Log.ASSERT, so only assert-level calls are logged.
            return logLevel == Log.ASSERT;
        }
    }

    //endregion
}
