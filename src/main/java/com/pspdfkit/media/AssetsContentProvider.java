/*
 * Resolves content Uris to asset file descriptors. getAuthority builds the base Uri, a caller
 * appends the asset path, and openAssetFile strips the leading slash from that path and opens the
 * asset. Queries and MIME types get null, and every write throws.
 */
package com.pspdfkit.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets (media embedded in the app) through content:// Uris, read only, so that
 * players can open them; the authority is the app's package name followed by ".pspdfkit.assets".
 */
public final class AssetsContentProvider extends ContentProvider {

    @NonNull
    public static Uri getAuthority(@NonNull Context context) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".pspdfkit.assets").build();
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because assets are read through the context on each open.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        try {
            // Drops the path's leading slash: a Uri ending in /media/clip.mp4 opens asset
            // media/clip.mp4. openFd fails for assets stored compressed, and that IOException
            // surfaces as a FileNotFoundException.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException("No asset for " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Null means no MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Assets are read only.");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Assets are read only.");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Assets are read only.");
    }
}
