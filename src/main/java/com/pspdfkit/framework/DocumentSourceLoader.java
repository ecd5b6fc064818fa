package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;

/**
 * This class is used to resolve document sources into sources that can be opened, such as
 * asset or content resolver data providers. This is useful because some sources such as content
 * urls can only be loaded from a ContentResolver.
 */
public final class DocumentSourceLoader {

    /**
     * Resolution runs lazily when the Single is subscribed, and any source that fails to resolve
     * fails the whole load with its IOException.
     */
    public static Single<DocumentInternal> fromSources(@NonNull final Context context, @NonNull @Size(min = 1) final List<DocumentSource> sources) {

        // The application context is held instead of the given one so the deferred work does not
        // keep an activity alive.
        final Context appContext = context.getApplicationContext();

        return Single.fromCallable(new Callable<DocumentInternal>() {
            @Override
            public DocumentInternal call() throws Exception {
                ArrayList<DocumentSource> resolvedSources = new ArrayList<>(sources.size());
                for (int i = 0; i < sources.size(); i++) {
                    resolvedSources.add(resolveSource(appContext, sources.get(i)));
                }

                return new DocumentInternal(resolvedSources);
            }
        });
    }

    private static DocumentSource resolveSource(Context context, DocumentSource source) throws IOException {
        // Only handle file sources differently.
        if (!source.isFileSource()) {
            return source;
        }

        Uri fileUri = source.getFileUri();
        assert fileUri != null;

        // Verify that Uri can be opened.
        if (!PSPDFKit.isOpenableUri(context, fileUri)) {
            throw new IOException("Uri " + fileUri.toString() +
                    "is not local file or content provider. Only local files are supported as documents at this moment.");
        }

        // Asset URIs are served through an asset provider since they are not real files on disk.
        if (fileUri.toString().startsWith("file:///android_asset/")) {
            // Asset provider.
            AssetDataProvider provider = new AssetDataProvider(fileUri.toString().substring(22));
            return new DocumentSource(provider, source.getPassword(), source.getContentSignature());
        }

        String path = ContentUtils.getFilePath(context, fileUri);
        // When no file path can be resolved, the content is read through the content resolver
        // instead.
        if (path == null) {
            ContentResolverDataProvider provider = new ContentResolverDataProvider(fileUri);
            return new DocumentSource(provider, source.getPassword(), source.getContentSignature());
        } else if (!path.equals(fileUri.getPath())) {
            fileUri.toString();
            return new DocumentSource(Uri.fromFile(new File(path)), source.getPassword(), source.getContentSignature());
        } else {
            // It's a regular file.
            return source;
        }

    }
}
