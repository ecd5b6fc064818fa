package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/** Stand-in for the native engine's output sink: the engine hands it the bytes it writes, then finishes it. */
public abstract class NativeDataSink {
    public abstract boolean writeData(@NonNull byte[] data);

    public abstract boolean finish();
}
