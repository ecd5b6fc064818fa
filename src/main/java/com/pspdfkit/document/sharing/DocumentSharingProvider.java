/*
 * Serves files from the cache subdirectory pspdfkit-shared to other apps as read-only PDFs.
 * getUriForFile turns a file into a content Uri that carries only its name. openFile and query map
 * that name back through getFile, which accepts only an existing regular file directly in the
 * shared directory. query answers the display-name and size columns, and every write operation
 * throws.
 */
package com.pspdfkit.document.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the files prepared for sharing (in the shared file directory) to other apps through
 * content:// Uris, read only; the authority is the app's package name followed by
 * ".pspdfkit.document.share".
 */
public final class DocumentSharingProvider extends ContentProvider {

    @NonNull
    public static File getSharedFileDirectory(@NonNull Context context) {
        // The directory lies under the cache directory, so the system may delete shared copies
        // when storage runs low.
        return new File(context.getCacheDir(), "pspdfkit-shared");
    }

    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        // Only the file's name goes into the Uri, so the file must sit in the shared directory;
        // otherwise getFile rejects the Uri, or resolves it to a same-named file that is there.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".pspdfkit.document.share")
                .appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The shared file a Uri names; none outside the shared directory. */
    @NonNull
    private File getFile(@NonNull Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        File file = new File(getSharedFileDirectory(getContext()), name == null ? "" : name);
        // Rejects a Uri with no last segment, a resolved File whose parent is not exactly the
        // shared directory, and a name that is a directory or does not exist.
        if (name == null || !file.getParentFile().equals(getSharedFileDirectory(getContext())) || !file.isFile()) {
            throw new FileNotFoundException("No shared file for " + uri);
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // A Uri with no shared file yields a null cursor rather than an exception.
            return null;
        }
        // With no projection asked for, both columns are returned. Each requested column gets the
        // name, the length in bytes, or null for any other column, all in a single row.
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? file.getName() : OpenableColumns.SIZE.equals(columns[i]) ? file.length() : null;
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return "application/pdf";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Shared documents are read only.");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared documents are read only.");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared documents are read only.");
    }
}
