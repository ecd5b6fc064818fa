package com.pspdfkit.framework;

import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Helpers for content and file Uris. */
public final class ContentUtils {
    /** The file path behind a file:// Uri, or the one a content provider gives for its Uri; null if there is none. */
    @Nullable
    public static String getFilePath(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The path comes back decoded, so escaped characters in the Uri are turned back into
            // plain ones.
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Other schemes, such as http, have no local file.
            return null;
        }
        // try-with-resources closes the cursor, and it allows a null one: a provider may return no
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider leaves the data column out.
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            // The provider has no data column: no path.
        }
        return null;
    }

    /** The name with each character that a file name can't hold (path separators, reserved and control characters) made '_'. */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        // A name like "a/b:c?.pdf" becomes "a_b_c_.pdf"; control characters are ASCII 0 to 31 and
        // 127.
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** The path of a new empty file with the extension in the cache directory; null if none could be made. */
    @Nullable
    public static String createTempFilePath(@NonNull Context context, @NonNull String extension) {
        try {
            // createTempFile makes the file itself, with random characters between prefix and
            // suffix, so two calls never share a path.
            return java.io.File.createTempFile("pspdfkit", "." + extension, context.getCacheDir()).getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Copies everything the input gives into the output; closes neither. */
    public static void copyStream(@NonNull java.io.InputStream in, @NonNull java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // The loop stops only when read gives -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Everything the input gives, as bytes; does not close it. */
    @NonNull
    public static byte[] readFully(@NonNull java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The in-memory stream needs no closing, and the input is left open for the caller.
        copyStream(in, out);
        return out.toByteArray();
    }
}
