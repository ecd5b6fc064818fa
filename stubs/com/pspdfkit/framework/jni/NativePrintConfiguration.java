package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's print settings: the document, the pages to print, the paper
 * size in points, the density (dots per inch) the pages are rendered at, and colour or grey.
 */
public final class NativePrintConfiguration {
    @NonNull final NativeDocument document;
    @NonNull final Set<Integer> pages = new TreeSet<>();
    int mediaWidth;
    int mediaHeight;
    int density;
    boolean monochrome;
    boolean preview;
    NativePageCache cache;

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull HashSet<Integer> pagesToPrint) {
        pages.clear();
        pages.addAll(pagesToPrint);
    }

    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setMonochrome(boolean monochrome) {
        this.monochrome = monochrome;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setCache(@NonNull NativePageCache cache) {
        this.cache = cache;
    }
}
