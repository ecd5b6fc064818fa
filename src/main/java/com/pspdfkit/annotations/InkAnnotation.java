/*
 * Holds ink strokes as lists of points plus a line width in the annotation's properties. When the
 * box is moved or resized, every stored point is remapped from the old box into the new one, and
 * the result is written back as a fresh list through setLines.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Free-hand lines (key 100, points in PDF coordinates) drawn with a line width (key 101). */
public class InkAnnotation extends Annotation {

    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    public float getLineWidth() {
        return properties.getFloat(101);
    }

    public void setLineWidth(float lineWidth) {
        properties.setObject(101, lineWidth);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        List<List<PointF>> lines = properties.getProperty(100, List.class);
        // The empty list returned here is not stored, so adding to it changes nothing until it is
        // passed to setLines.
        return lines == null ? new ArrayList<List<PointF>>() : lines;
    }

    public void setLines(@NonNull List<List<PointF>> lines) {
        properties.setObject(100, lines);
    }

    /** Moves and scales every point from the old box into the new one. */
    @Override
    public void updateTransformationProperties(@NonNull RectF newBox, @NonNull RectF oldBox) {
        // A zero-width or zero-height old box keeps scale 1 instead of dividing by zero. Example:
        // old left 0 and width 10, new left 5 and width 20, so a point at x 4 maps to 5 + 4 × 2 =
        // 13.
        float scaleX = oldBox.width() == 0 ? 1 : newBox.width() / oldBox.width();
        float scaleY = oldBox.height() == 0 ? 1 : newBox.height() / oldBox.height();
        List<List<PointF>> lines = new ArrayList<>();
        for (List<PointF> line : getLines()) {
            List<PointF> moved = new ArrayList<>(line.size());
            for (PointF point : line) {
                moved.add(new PointF(newBox.left + (point.x - oldBox.left) * scaleX, newBox.top + (point.y - oldBox.top) * scaleY));
            }
            lines.add(moved);
        }
        setLines(lines);
    }
}
