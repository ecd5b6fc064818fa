/*
 * Adds the page's extracted text to the accessibility events of a page view, so accessibility
 * services that read these events receive the text of this page.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.document.PSPDFDocument;

public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {

    private final PageView pageView;
    private final PSPDFDocument document;
    private final int pageIndex;

    public PageAccessibilityDelegate(
            @NonNull PageView pageView,
            @NonNull PSPDFDocument document,
            @IntRange(from = 0) int pageIndex) {
        this.pageView = pageView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        event.toString();
        // The text is fetched from the document for every event and not cached; a null or empty
        // result adds nothing to the event.
        String text = document.getPageText(pageIndex);
        if (!TextUtils.isEmpty(text)) {
            event.getText().add(text);
        }
    }
}
