package com.pspdfkit.framework;

/**
 * Default logger, only passing through log calls whose log area equals {@link android.util.Log#ASSERT}.
 */
public final class DefaultLogger extends PDFLog.AssertLogger {
}
