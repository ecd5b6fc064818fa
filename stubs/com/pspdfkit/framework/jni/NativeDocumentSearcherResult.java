package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;

/**
 * Stand-in for one native search hit: its page, its range in the page text (or in the annotation's
 * text), the preview text around it with the hit's range there, and the annotation it is in.
 */
public final class NativeDocumentSearcherResult {
    private final long pageIndex;
    private final Range rangeInText;
    @Nullable private final String previewText;
    @Nullable private final Range rangeInPreviewText;
    @Nullable private final NativeAnnotation annotation;

    NativeDocumentSearcherResult(long pageIndex, Range rangeInText, @Nullable String previewText,
                                 @Nullable Range rangeInPreviewText, @Nullable NativeAnnotation annotation) {
        this.pageIndex = pageIndex;
        this.rangeInText = rangeInText;
        this.previewText = previewText;
        this.rangeInPreviewText = rangeInPreviewText;
        this.annotation = annotation;
    }

    public long getPageIndex() {
        return pageIndex;
    }

    public Range getRangeInText() {
        return rangeInText;
    }

    @Nullable
    public String getPreviewText() {
        return previewText;
    }

    @Nullable
    public Range getRangeInPreviewText() {
        return rangeInPreviewText;
    }

    public boolean getIsAnnotation() {
        return annotation != null;
    }

    @Nullable
    public NativeAnnotation getAnnotation() {
        return annotation;
    }
}
