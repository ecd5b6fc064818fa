/*
 * Holds each provider's drawables for this page in a LinkedHashMap, so providers keep the order in
 * which they were added. clearDrawables, also used by recycle, stops observing every provider,
 * detaches every drawable's callback and empties the map. It must run on the main thread.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawables that providers put on this page, drawn over everything else with the page's
 * PDF-to-view matrix.
 */
public final class PageDrawableLayer extends PageView.PageViewBase implements PSPDFDrawableProvider.DrawableProviderObserver {

    @NonNull public final Map<PSPDFDrawableProvider, List<PSPDFDrawable>> drawables = new LinkedHashMap<>();
    @NonNull public final Matrix pdfToViewTransformation = new Matrix();

    public PageDrawableLayer(@NonNull PageView pageView, @NonNull PageLayout.State pageState) {
        super(pageView, pageState);
    }

    public void clearDrawables() {
        MainThread2.checkMainThread("Page drawables touched from non-main thread.");
        for (PSPDFDrawableProvider provider : drawables.keySet()) {
            provider.unregisterDrawableProviderObserver(this);
        }
        for (List<PSPDFDrawable> providersDrawables : drawables.values()) {
            for (PSPDFDrawable drawable : providersDrawables) {
                drawable.setCallback(null);
            }
        }
        drawables.clear();
    }

    @Override
    public void onDrawablesChanged(@NonNull PSPDFDrawableProvider provider) {
        // Changes from providers this page no longer holds are ignored.
        if (drawables.containsKey(provider)) {
            // Hands the page view a copy of the provider keys, in their order, so that list does
            // not change with the map, then redraws.
            pageView.setDrawableProviders(new ArrayList<>(drawables.keySet()));
            pageView.invalidate();
        }
    }

    @Override
    public void recycle() {
        clearDrawables();
    }
}
