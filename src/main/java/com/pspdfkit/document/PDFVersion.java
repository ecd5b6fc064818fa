package com.pspdfkit.document;

/** A PDF version (major.minor) and the longest encryption key it supports. */
public final class PDFVersion {
    private final int majorVersion;
    private final int minorVersion;

    public PDFVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** 40 bits up to PDF 1.3, 128 bits for 1.4 to 1.6, 256 bits (AES) from 1.7 on. */
    public int getMaxEncryptionKeyLength() {
        // Folds the version into one number. Example: 1.7 gives 17 and 256 bits, 1.4 gives 14 and
        // 128, 1.3 gives 13 and 40.
        int version = majorVersion * 10 + minorVersion;
        return version >= 17 ? 256 : version >= 14 ? 128 : 40;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PDFVersion && ((PDFVersion) o).majorVersion == majorVersion && ((PDFVersion) o).minorVersion == minorVersion;
    }

    @Override
    public int hashCode() {
        // Equal versions give equal hashes, matching equals().
        return majorVersion * 31 + minorVersion;
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion;
    }
}
