package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.framework.jni.NativeLicense;

import java.util.HashMap;

/**
 * The licence features, as the engine's licence reports them, read once each and kept. The
 * licence stand-in grants none, so the program has no licensed features; only a test's own call
 * may open one (setFeature, package-private), to begin behind its gate.
 */
public final class DocumentCache {
    static final String DOCUMENT_EDITOR = "document_editor";
    private final HashMap<String, Boolean> features = new HashMap<>();

    private synchronized boolean hasFeature(@NonNull String feature) {
        Boolean granted = features.get(feature);
        if (granted == null) {
            granted = NativeLicense.hasFeature(feature);
            features.put(feature, granted);
        }
        return granted;
    }

    /** For tests only: sets what the cache holds for a feature until it is cleared. */
    @VisibleForTesting
    synchronized void setFeature(@NonNull String feature, boolean granted) {
        features.put(feature, granted);
    }

    public boolean hasDocumentEditorFeature() {
        return hasFeature(DOCUMENT_EDITOR);
    }

    public synchronized void clear() {
        features.clear();
    }
}
