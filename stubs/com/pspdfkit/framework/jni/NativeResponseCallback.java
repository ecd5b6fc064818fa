package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's receiver of a server response: the engine asks the Java side
 * to make a request and gets the body, the status code and, on failure, the error text back here.
 */
public abstract class NativeResponseCallback {
    public abstract void didReceiveResponse(@Nullable byte[] body, int statusCode, boolean error, @Nullable String errorMessage);
}
