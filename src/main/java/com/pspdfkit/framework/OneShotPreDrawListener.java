package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A one shot {@link android.view.ViewTreeObserver.OnPreDrawListener} that removes itself from the {@link android.view.ViewTreeObserver} after the first call.
 */
public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    /**
     * The wrapped listener's return value decides whether the first draw goes ahead.
     */
    final ViewTreeObserver.OnPreDrawListener listener;
    final View view;

    public OneShotPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver viewTreeObserver = this.view.getViewTreeObserver();
        // Removes itself before delegating, so the wrapped listener only ever sees the first
        // pre-draw.
        viewTreeObserver.removeOnPreDrawListener(this);
        return listener.onPreDraw();
    }

}
