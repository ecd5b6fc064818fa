package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.ui.PSPDFFragment;

public final class PropertyInspectorUtils {

    @NonNull
    public static TypedArray obtainInspectorStyles(@NonNull final Context context) {
        // Values set in the theme attribute override the default style resource.
        return context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__PropertyInspector, R.attr.pspdf__propertyInspectorStyle, R.style.pspdf__PropertyInspector);
    }

    /**
     * Calculates the page-to-view matrix of the current page with the zoom scale removed.
     * @param pdfFragment The PSPDFKit fragment instance.
     * @param matrix Nullable Matrix instance.
     * @return Unscaled page matrix.
     */
    @NonNull
    public static Matrix getUnzoomedPageMatrix(@NonNull final PSPDFFragment pdfFragment, @Nullable Matrix matrix) {
        // A caller can pass a matrix to reuse it; otherwise a new one is made each call.
        if (matrix == null) {
            matrix = new Matrix();
        }
        final int page = pdfFragment.getPage();
        final float zoomScale = pdfFragment.getZoomScale(page);
        // The page-to-view transform is written into the matrix, replacing what it held.
        pdfFragment.getPageToViewTransformation(page, matrix);
        // Scaling by the inverse of the zoom removes it; at zoom 2.0 the matrix is scaled by 0.5.
        final float unzoomedScale = 1.0f / zoomScale;
        // The scale is applied after the page transform, so it also scales the translation.
        matrix.postScale(unzoomedScale, unzoomedScale);
        return matrix;
    }
}
