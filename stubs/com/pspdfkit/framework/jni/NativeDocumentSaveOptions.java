package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/** Stand-in for the native engine's save options: incremental or full, and new security options if any. */
public final class NativeDocumentSaveOptions {
    @Nullable final NativeDocumentSecurityOptions securityOptions;
    final boolean incremental;

    public NativeDocumentSaveOptions(@Nullable NativeDocumentSecurityOptions securityOptions, boolean incremental) {
        this.securityOptions = securityOptions;
        this.incremental = incremental;
    }
}
