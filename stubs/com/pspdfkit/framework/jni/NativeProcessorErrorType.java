package com.pspdfkit.framework.jni;

/** Stand-in for the native processor's error kinds. */
public enum NativeProcessorErrorType {
    IO_ERROR
}
