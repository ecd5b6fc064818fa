package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import java.util.EnumSet;

/** Stand-in for the native engine's save-time security options: passwords, key length, permissions, PDF version. */
public final class NativeDocumentSecurityOptions {
    @Nullable private final String userPassword;
    @Nullable private final String ownerPassword;
    private final int keyLength;
    private final EnumSet<NativeDocumentPermissions> permissions;
    private final NativePDFVersion pdfVersion;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength,
                                         EnumSet<NativeDocumentPermissions> permissions, NativePDFVersion pdfVersion) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.keyLength = keyLength;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
    }

    @Nullable
    public String getUserPassword() {
        return userPassword;
    }

    @Nullable
    public String getOwnerPassword() {
        return ownerPassword;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public EnumSet<NativeDocumentPermissions> getPermissions() {
        return permissions;
    }

    public NativePDFVersion getPdfVersion() {
        return pdfVersion;
    }
}
