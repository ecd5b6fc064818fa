package com.pspdfkit.document.providers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.ColorHelper;
import com.pspdfkit.framework.GlobalState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads (and saves) a PDF through the content resolver, for content:// Uris that have no file path. */
public class ContentResolverDataProvider extends StreamDataProvider implements WritableDataProvider {
    @NonNull private final Uri uri;
    @Nullable private OutputStream output;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @Override
    @NonNull
    InputStream open(@NonNull Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream becomes an IOException, so it takes the base class's read-failure path.
        if (in == null) throw new IOException("Content provider gave no stream for " + uri);
        return in;
    }

    @NonNull
    @Override
    public String getUid() {
        return ColorHelper.computeHash(uri.toString().getBytes());
    }

    @Nullable
    @Override
    public String getTitle() {
        return uri.getLastPathSegment();
    }

    @Override
    public boolean supportsAppending() {
        return true;
    }

    @Override
    public boolean startWrite(@NonNull WriteMode mode) {
        try {
            // "wa" opens the content for appending, and "wt" truncates it before writing, which
            // matches the two write modes.
            output = GlobalState.getAppContext().getContentResolver().openOutputStream(uri, mode == WriteMode.APPEND_TO_FILE ? "wa" : "wt");
            return output != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean write(@NonNull byte[] data) {
        try {
            output.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean finishWrite() {
        try {
            output.close();
            // Dropping the cached bytes only after the close succeeds makes the next read or
            // getSize reload the saved content.
            invalidate();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
