package android.support.v4.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Stand-in for the support library's DocumentFile: a file given as a File, or as a document Uri
 * of a documents provider, whose columns (type, flags, name, size) say what it is.
 */
public abstract class DocumentFile {

    @NonNull
    public static DocumentFile fromFile(@NonNull final File file) {
        return new DocumentFile() {
            @Override
            public boolean isFile() {
                return file.isFile();
            }

            @Override
            public boolean canWrite() {
                return file.canWrite();
            }

            @Override
            public long length() {
                return file.length();
            }

            @Override
            public String getName() {
                return file.getName();
            }
        };
    }

    @NonNull
    public static DocumentFile fromSingleUri(@NonNull final Context context, @NonNull final Uri uri) {
        return new DocumentFile() {
            @Nullable
            private Object column(String column) {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
                    if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                        return null;
                    }
                    return cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(0) : cursor.getString(0);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public boolean isFile() {
                Object type = column(DocumentsContract.Document.COLUMN_MIME_TYPE);
                return type != null && !DocumentsContract.Document.MIME_TYPE_DIR.equals(type);
            }

            @Override
            public boolean canWrite() {
                Object flags = column(DocumentsContract.Document.COLUMN_FLAGS);
                // The support class also lets a document whose flags allow delete count as
                // writable, and a directory whose flags allow creating children; this stub needs a
                // non-directory with FLAG_SUPPORTS_WRITE.
                return context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED
                        && isFile() && flags instanceof Long && ((Long) flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
            }

            @Override
            public long length() {
                Object size = column(DocumentsContract.Document.COLUMN_SIZE);
                return size instanceof Long ? (Long) size : 0;
            }

            @Override
            public String getName() {
                Object name = column(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                return name == null ? null : name.toString();
            }
        };
    }

    public abstract boolean isFile();

    public abstract boolean canWrite();

    public abstract long length();

    public abstract String getName();
}
