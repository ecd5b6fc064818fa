/*
 * Serves a PDF stored under the app's assets. The base class opens the asset with the app context
 * and keeps its bytes, while the id and the title come from the asset path alone, so two providers
 * on the same path get the same id.
 */
package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.ColorHelper;

import java.io.IOException;
import java.io.InputStream;

/** Reads a PDF from the app's assets (a path inside assets/). */
public class AssetDataProvider extends StreamDataProvider {
    @NonNull private final String assetPath;

    public AssetDataProvider(@NonNull String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    @NonNull
    InputStream open(@NonNull Context context) throws IOException {
        return context.getAssets().open(assetPath);
    }

    @NonNull
    @Override
    public String getUid() {
        // The "asset:" prefix means an asset path and a Uri string with the same text are hashed
        // from different inputs.
        return ColorHelper.computeHash(("asset:" + assetPath).getBytes());
    }

    @Nullable
    @Override
    public String getTitle() {
        // Takes the text after the last '/': "docs/a.pdf" gives "a.pdf", and a path with no '/'
        // gives -1 + 1 = 0, so the whole path is returned.
        return assetPath.substring(assetPath.lastIndexOf('/') + 1);
    }
}
