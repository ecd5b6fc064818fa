package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Supplies the drawables drawn over a page. Pages that show them register as observers and read
 * the drawables again when the provider says they changed.
 */
public abstract class PSPDFDrawableProvider {

    /**
     * CopyOnWriteArrayList lets observers register or unregister during notifyDrawablesChanged;
     * the loop sees the list as it was when it began.
     */
    private final List<DrawableProviderObserver> observers = new CopyOnWriteArrayList<>();

    /** The drawables for a page, or null for none. */
    @Nullable
    public abstract List<PSPDFDrawable> getDrawablesForPage(@NonNull Context context,
            @NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex);

    /** The pages this provider draws on, or null for every page. */
    @Nullable
    public Set<Integer> getFilteredPages() {
        // The default of null means every page; override to limit the pages the provider draws on.
        return null;
    }

    public void registerDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        // A repeated registration is ignored, so each observer hears of a change only once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.remove(observer);
    }

    /** Tells every page showing this provider's drawables to read them again. */
    public void notifyDrawablesChanged() {
        for (DrawableProviderObserver observer : observers) {
            observer.onDrawablesChanged(this);
        }
    }

    public interface DrawableProviderObserver {
        void onDrawablesChanged(@NonNull PSPDFDrawableProvider provider);
    }
}
