/*
 * Static helpers for geometric arithmetic: clamping a value into a range, merging rectangles into
 * one bounding rectangle, measuring how far a point lies from a rectangle, and intersecting two
 * infinite lines. The methods share no state and can be called in any order.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Utility methods for all things geometrical.
 */
public final class GeometryUtils {
    /**
     * If minimum exceeds maximum the result is minimum, because max is applied last; for example
     * clamp(5, 0, 3) gives 3 and clamp(5, 8, 3) gives 8.
     */
    public static int clamp(int x, int minimum, int maximum) {
        return Math.max(minimum, Math.min(x, maximum));
    }

    public static float clamp(float x, float minimum, float maximum) {
        return Math.max(minimum, Math.min(x, maximum));
    }

    /** Calculates the union of the given rects (with top above bottom), skipping invalid ones. **/
    public static RectF unionRects(List<RectF> rects) {
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }

        RectF rect;
        // The first rect is copied without a validity check; if it is invalid, the first valid
        // later rect replaces it, and if no rect is valid the copy is returned unchanged.
        RectF unionResult = new RectF(rects.get(0));

        for (int i = 1; i < rects.size(); i++) {
            rect = rects.get(i);

            // Don't union something that is invalid.
            if (rect.left >= rect.right || rect.bottom >= rect.top ) {
                continue;
            }

            // Don't union invalid unionResult with valid segments. Just use the
            // current entry instead.
            if (unionResult.left >= unionResult.right || unionResult.bottom >= unionResult.top ) {
                unionResult.left = rect.left;
                unionResult.top = rect.top;
                unionResult.right = rect.right;
                unionResult.bottom = rect.bottom;
            } else {
                // Valid rects here have top greater than bottom, so growing the union means a
                // smaller left and bottom and a larger top and right; for example (0,10,5,0) and
                // (3,20,8,5) as left, top, right, bottom give (0,20,8,0).
                if (unionResult.left > rect.left) {
                    unionResult.left = rect.left;
                }
                if (unionResult.top < rect.top) {
                    unionResult.top = rect.top;
                }
                if (unionResult.right < rect.right) {
                    unionResult.right = rect.right;
                }
                if (unionResult.bottom > rect.bottom) {
                    unionResult.bottom = rect.bottom;
                }
            }
        }
        return unionResult;
    }

    /** Calculate distance from a point to a rectangle. **/
    public static float distanceToRect(PointF point, RectF rect) {
        // Each axis distance is to the nearer of that axis's two edges, and the region holding the
        // point decides which is returned; for rect (0,0,10,10) and point (13,14) they are 3 and
        // 4, so the corner case returns 5.
        float distHoriz = Math.min(Math.abs(point.x - rect.left), Math.abs(point.x - rect.right));
        float distVert = Math.min(Math.abs(point.y - rect.top), Math.abs(point.y - rect.bottom));
        if (rect.contains(point.x, point.y)) {
            return Math.min(distHoriz, distVert);
        } else if (point.x > rect.right || point.x < rect.left) {
            // This test takes top as the smaller value, so a point level with a side gets only the
            // horizontal distance.
            if (point.y > rect.top && point.y < rect.bottom) {
                return distHoriz;
            } else {
                return (float) Math.sqrt(distHoriz * distHoriz + distVert * distVert);
            }
        } else {
            return distVert;
        }
    }

    /** Calculates intersection of two lines (a, b) and (c, d). **/
    @NonNull
    public static PointF lineIntersection(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        PointF pointF = new PointF();

        // A zero det, as for parallel lines, makes the float division give infinity or NaN instead
        // of throwing; a=(0,0), b=(2,2), c=(0,2), d=(2,0) give det -8 and the point (1,1).
        float det = (ax - bx) * (cy - dy) - (ay - by) * (cx - dx);
        float detAB = ax * by - ay * bx;
        float detCD = cx * dy - cy * dx;
        float x = (detAB * (cx - dx) - (ax - bx) * detCD) / det;
        float y = (detAB * (cy - dy) - (ay - by) * detCD) / det;
        pointF.x = x;
        pointF.y = y;

        return pointF;
    }

    public static boolean isInRange(float number, float max) {
        // Both bounds are inclusive, so 0 and max themselves are in range.
        return number >= 0 && number <= max;
    }
}
