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
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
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
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
