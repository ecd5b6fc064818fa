/*
 * Describes where one document's data comes from. Each constructor sets only one of fileUri and
 * dataProvider and leaves the other null. isFileSource tells which case applies, so a caller
 * checks it before choosing getFileUri or getDataProvider. The password and content signature are
 * optional and returned as given.
 */
package com.pspdfkit.document;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/** Where a document's PDF comes from (a file Uri or a data provider), with its password and an optional content signature. */
public final class DocumentSource {
    @Nullable private final Uri fileUri;
    @Nullable private final DataProvider dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password, @Nullable String contentSignature) {
        this.fileUri = fileUri;
        // The explicit null keeps the two kinds of source apart.
        this.dataProvider = null;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password, @Nullable String contentSignature) {
        this.fileUri = null;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
    }

    /**
     * False means the data provider constructor was used.
     */
    public boolean isFileSource() {
        return fileUri != null;
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * May be null; it is stored and returned without any check here.
     */
    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }
}
