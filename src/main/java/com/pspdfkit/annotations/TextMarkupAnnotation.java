package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Marks text: the rects it covers (key 5000) in PDF coordinates, top above bottom. */
public abstract class TextMarkupAnnotation extends Annotation {

    TextMarkupAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<RectF> getRects() {
        List<RectF> rects = properties.getProperty(5000, List.class);
        // When nothing is stored, this is a new empty list, and changes to it are not kept.
        return rects == null ? new ArrayList<RectF>() : rects;
    }

    /** Sets the rects and the bounding box around them. */
    public void setRects(@NonNull List<RectF> rects) {
        // Stores a copy, so later changes to the caller's list do not reach the annotation.
        properties.setObject(5000, new ArrayList<>(rects));
        // An empty list leaves the bounding box as it was.
        if (!rects.isEmpty()) {
            RectF box = new RectF(rects.get(0));
            for (RectF rect : rects) {
                // PDF y grows upward, so top takes the max and bottom the min. For example, rects
                // 700/690 and 680/670 give top 700 and bottom 670.
                box.set(Math.min(box.left, rect.left), Math.max(box.top, rect.top), Math.max(box.right, rect.right), Math.min(box.bottom, rect.bottom));
            }
            setBoundingBox(box);
        }
    }

    /** The rects follow the text, so the box is not resized. */
    @Override
    public boolean isResizable() {
        return false;
    }
}
