package com.pspdfkit.framework.jni;

/** Stand-in for the native processor's answer to an error. */
public enum NativeProcessorErrorBehavior {
    STOP_PROCESSING
}
