/*
 * Combines two rectangles edge by edge: each edge getter adds the matching edges of boundsA and
 * boundsB, and width and height come from those sums.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A bounding box made of two rectangles whose matching edges are added together.
 */
public final class RectPair {
    @NonNull
    RectF boundsA = new RectF();
    @NonNull
    RectF boundsB = new RectF();

    public float getWidth() {
        // For example, lefts 10 and 5 and rights 50 and -2 give |48 - 15| = 33; abs keeps the
        // result non-negative even when the summed edges cross.
        return Math.abs((boundsA.right + boundsB.right) - (boundsA.left + boundsB.left));
    }
    public float getHeight() {
        // Top minus bottom, made positive, so the height is the same whether y grows upward or
        // downward.
        return Math.abs((boundsA.top + boundsB.top) - (boundsA.bottom + boundsB.bottom));
    }

    public float getLeft() {
        return boundsA.left + boundsB.left;
    }

    public float getRight() {
        return boundsA.right + boundsB.right;
    }

    public float getTop() {
        return boundsA.top + boundsB.top;
    }

    public float getBottom() {
        return boundsA.bottom + boundsB.bottom;
    }
}
