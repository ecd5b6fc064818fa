package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rectangle on a page held twice: in PDF coordinates and in screen (view) coordinates, each
 * brought up to date from the other through the page's PDF-to-view matrix.
 */
public final class PageRect implements Comparable<PageRect> {

    @NonNull private final RectF pageRect = new RectF();
    @NonNull private final RectF screenRect = new RectF();
    /**
     * Reused by updatePageRect, so mapping back makes no new Matrix.
     */
    @NonNull private final Matrix inverse = new Matrix();

    public PageRect() {
    }

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    @NonNull
    public RectF getPageRect() {
        // The live rectangle, not a copy: changing it changes this PageRect, as does
        // getScreenRect.
        return pageRect;
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    public void set(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
    }

    /** Maps the PDF rectangle into the screen rectangle. */
    public void updateScreenRect(@NonNull Matrix pdfToView) {
        pdfToView.mapRect(screenRect, pageRect);
    }

    /** Maps the screen rectangle back into the PDF rectangle (top above bottom, as PDF has it). */
    public void updatePageRect(@NonNull Matrix pdfToView) {
        pdfToView.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
        // mapRect gives sorted bounds with top below bottom; the swap puts the larger y on top, as
        // PDF's y axis points up. Mapped (10, 20, 50, 80) becomes top 80, bottom 20.
        pageRect.set(pageRect.left, pageRect.bottom, pageRect.right, pageRect.top);
    }

    /** Reading order on the screen: the upper line first, then the one further left. */
    @Override
    public int compareTo(@NonNull PageRect other) {
        // Compares screen rectangles only, so both must be up to date; tops that differ by a
        // fraction still order by top.
        int byTop = Float.compare(screenRect.top, other.screenRect.top);
        return byTop != 0 ? byTop : Float.compare(screenRect.left, other.screenRect.left);
    }
}
