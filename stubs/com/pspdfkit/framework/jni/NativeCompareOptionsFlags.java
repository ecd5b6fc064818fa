package com.pspdfkit.framework.jni;

/** Stand-in for the native text search's comparison options. */
public enum NativeCompareOptionsFlags {
    CASE_INSENSITIVE, DIACRITIC_INSENSITIVE
}
