/*
 * Holds the settings for one save. Every field but incremental is final and set in the
 * constructor, while setIncremental can change that flag after construction.
 */
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/** How to save a document: its password, permissions and PDF version, and whether to save incrementally. */
public final class DocumentSaveOptions {
    /**
     * Null when the options carry no password.
     */
    @Nullable private final String password;
    @NonNull private final EnumSet<DocumentPermission> permissions;
    private boolean incremental;
    @NonNull private final PDFVersion pdfVersion;

    public DocumentSaveOptions(@Nullable String password, @NonNull EnumSet<DocumentPermission> permissions, boolean incremental, @NonNull PDFVersion pdfVersion) {
        this.password = password;
        // The set is kept by reference, so later edits to the caller's EnumSet, or to the one
        // getPermissions returns, change these options.
        this.permissions = permissions;
        this.incremental = incremental;
        this.pdfVersion = pdfVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public EnumSet<DocumentPermission> getPermissions() {
        return permissions;
    }

    /**
     * The only mutable setting; it is a plain field with no synchronisation.
     */
    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public boolean isIncremental() {
        return incremental;
    }

    @NonNull
    public PDFVersion getPdfVersion() {
        return pdfVersion;
    }
}
