package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's annotation handle: the page it is on, its id there (its
 * position in the page's annotation list), its type and its text contents.
 */
public class NativeAnnotation {
    private final int pageIndex;
    private final long annotationId;
    @NonNull private final NativeAnnotationType type;
    @Nullable private final String contents;

    NativeAnnotation(int pageIndex, long annotationId, @NonNull NativeAnnotationType type, @Nullable String contents) {
        this.pageIndex = pageIndex;
        this.annotationId = annotationId;
        this.type = type;
        this.contents = contents;
    }

    public int getAbsolutePageIndex() {
        return pageIndex;
    }

    public long getAnnotationID() {
        return annotationId;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return type;
    }

    @Nullable
    public String getContents() {
        return contents;
    }
}
