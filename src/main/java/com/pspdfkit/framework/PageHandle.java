/*
 * Wraps one page of a native document, fetching the native page and its full extracted text once
 * at construction. getPageBox converts the requested PDF box kind to its native form and returns
 * the page's rectangle for it, which may be null.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PDFBox;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePage;

public final class PageHandle
{
    private final int pageIndex;
    @NonNull
    public NativePage nativePage;
    private final int pageRotation;
    public final String text;
    private final NativeDocument document;

    /**
     * Text is parsed eagerly, so every new handle pays for a full text extraction of its page.
     */
    PageHandle(NativeDocument document, @IntRange(from = 0L) int pageIndex, int rotation)
    {
        this.document = document;
        this.pageIndex = pageIndex;
        pageRotation = rotation;
        nativePage = document.getPage(pageIndex);
        text = nativePage.getTextParser().text();
    }

    @Nullable
    public final RectF getPageBox(@NonNull PDFBox box)
    {
        RectF rect = nativePage.getBox(Converters.pdfBoxToNativeBox(box));
        return rect;
    }
}
