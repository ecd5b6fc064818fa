package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Provides an interface to configure its position on view with the provided PDF to View Transformation matrix.
 * This PDF to View Transformation is used during rendering for drawing the drawable to right position on the view.
 */
public abstract class PSPDFDrawable extends Drawable {

    /**
     * The matrix that contains the necessary scaling and translation when showing the pdf in a view.
     */
    @NonNull private final Matrix pdfToPageTransformation = new Matrix();

    /**
     * Updates the Drawable PDF To View transformation matrix.
     *
     * @param transformation that is used as reference during rendering.
     */
    public void updatePDFToViewTransformation(@NonNull final Matrix transformation) {
        // Copies the values into the owned matrix, so later changes to the caller's matrix do not
        // affect this drawable until the next update.
        pdfToPageTransformation.set(transformation);
    }

    /**
     * Returns the PDF To Page Matrix Transformation.
     *
     * @return returns the PDF to page transformation.
     */
    @NonNull
    protected final Matrix getPDFToPageTransformation() {
        // Returns the live internal matrix, not a copy; subclasses must not mutate it or they
        // change the transformation used for drawing.
        return pdfToPageTransformation;
    }
}
