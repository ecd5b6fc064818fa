/*
 * Delegates to GeometryUtils to compute the union of the given rectangles.
 */
package com.pspdfkit.utils;

import android.graphics.RectF;

import com.pspdfkit.framework.GeometryUtils;

import java.util.List;

public class PDFUtils {

    public static RectF createPDFRectUnion(List<RectF> rects) {
        return GeometryUtils.unionRects(rects);
    }
}
