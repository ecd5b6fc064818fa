package com.pspdfkit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.DocumentSourceLoader;
import com.pspdfkit.framework.GlobalState;

import java.io.IOException;
import java.util.Collections;

/** Entry point: opens documents. */
public final class PSPDFKit {
    /** Opens the PDF at a file:// (also file:///android_asset/...) or content:// Uri, with an optional password. */
    @NonNull
    public static PSPDFDocument openDocument(@NonNull Context context, @NonNull Uri uri, @Nullable String password) throws IOException {
        // Runs before any document source is loaded, on every call.
        GlobalState.initialize(context);
        try {
            // Blocks the caller until the single source is loaded.
            return PSPDFDocument.createFromInternalDocument(DocumentSourceLoader.fromSources(context,
                    Collections.singletonList(new DocumentSource(uri, password, null))).toBlocking().value());
        } catch (RuntimeException e) {
            // A checked failure arrives wrapped in a RuntimeException. The IOException cause is
            // rethrown as declared, and anything else is rethrown unchanged.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    /** Whether documents can be opened from the Uri: local files and content providers. */
    public static boolean isOpenableUri(@NonNull Context context, @NonNull Uri uri) {
        // Only the scheme is checked. A null scheme or an http Uri gives false.
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }
}
