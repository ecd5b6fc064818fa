/*
 * Keeps the registered drawable providers and notifies one change listener through the list's
 * callback. For a page, it returns the providers whose page filter admits that page.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.drawable.PSPDFDrawableManager;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class DrawableManagerImpl implements PSPDFDrawableManager {

    /**
     * The anonymous callback forwards each list change to the listener passed to the constructor.
     */
    @NonNull private final ListenerList<PSPDFDrawableProvider> providers = new ListenerList<>(
            new ListenerList.Listener<PSPDFDrawableProvider>() {
                @Override
                public void onChanged() {
                    listener.onProvidersChanged();
                }
            });
    @NonNull private final ChangeListener listener;

    public DrawableManagerImpl(@NonNull DrawableManagerImpl.ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void registerDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        providers.add(provider);
    }

    @Override
    public void unregisterDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        providers.remove(provider);
    }

    @NonNull
    public List<PSPDFDrawableProvider> getProvidersForPage(@IntRange(from = 0) final int pageIndex) {
        List<PSPDFDrawableProvider> filteredProviders = new ArrayList<>();
        // A null filter means every page is allowed. A new list is built on each call.
        for (PSPDFDrawableProvider provider : providers.listeners) {
            // Return providers without a page filter, or whose filter contains the page.
            Set<Integer> filteredPages = provider.getFilteredPages();
            if (filteredPages == null || filteredPages.contains(pageIndex)) {
                filteredProviders.add(provider);
            }
        }
        return filteredProviders;
    }

    public interface ChangeListener {
        void onProvidersChanged();

    }
}
