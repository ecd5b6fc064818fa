package com.pspdfkit.framework;

/**
 * Default logger, writing every log call it is given to logcat.
 */
public final class DefaultLogger extends PDFLog.LogcatLogger {
}
