package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.utils.PageRect;

/**
 * Draws one annotation over the page view and carries out what touching it does; its rectangle
 * follows the page's PDF-to-view transformation. The base draws nothing and does nothing.
 */
public abstract class AnnotationDrawer {
    @NonNull protected final Annotation annotation;
    @NonNull protected final PageRect pageRect = new PageRect();

    protected AnnotationDrawer(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The PDF rectangle is read from the annotation only here; later screen updates work from
        // this copy.
        annotation.getBoundingBox(pageRect.getPageRect());
    }

    public void updatePdfToViewTransformation(@NonNull Matrix pdfToView) {
        // Call this whenever the page's zoom or scroll changes, so the screen rectangle keeps
        // matching the page.
        pageRect.updateScreenRect(pdfToView);
    }

    public void draw(@NonNull Context context, @NonNull AnnotationRenderConfiguration renderConfiguration, @NonNull Canvas canvas) {
    }

    /** True if touching the annotation was handled. */
    public boolean executeAction(@NonNull EventBus eventBus) {
        return false;
    }

    /**
     * The base has nothing to highlight, so these always return false.
     */
    public boolean highlight() {
        return false;
    }

    public boolean unhighlight() {
        return false;
    }

    public boolean resetHighlightIfActive() {
        return false;
    }
}
