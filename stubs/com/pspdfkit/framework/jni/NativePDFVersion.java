package com.pspdfkit.framework.jni;

/** Stand-in for the native engine's PDF version value (major.minor). */
public final class NativePDFVersion {
    private final byte majorVersion;
    private final byte minorVersion;

    public NativePDFVersion(byte majorVersion, byte minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public byte getMajorVersion() {
        return majorVersion;
    }

    public byte getMinorVersion() {
        return minorVersion;
    }
}
