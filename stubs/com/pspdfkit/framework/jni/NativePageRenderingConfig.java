package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;

import java.util.ArrayList;

/**
 * Stand-in for the native engine's page rendering options: background colour, which annotations
 * to leave out (by id and by type), whether to draw forms and other annotations, and the colour
 * filters (grayscale, inverted). The engine's other switches are taken and kept as given.
 */
public final class NativePageRenderingConfig {
    final int backgroundColor;
    @Nullable private final ArrayList<Integer> hiddenAnnotationIds;
    @NonNull private final ArrayList<NativeAnnotationType> hiddenAnnotationTypes;
    private final boolean drawForms;
    private final boolean drawAnnotations;
    private final boolean toGrayscale;
    private final boolean invertColors;

    /**
     * Only seven of the fourteen arguments are kept; option1 to option6 and transparent are
     * dropped, so nothing in this stub depends on them.
     */
    public NativePageRenderingConfig(int backgroundColor, boolean option1, @Nullable ArrayList<Integer> hiddenAnnotationIds,
                                     @NonNull ArrayList<NativeAnnotationType> hiddenAnnotationTypes, boolean drawForms,
                                     boolean drawAnnotations, boolean option2, boolean option3, byte option4, boolean option5,
                                     boolean transparent, boolean option6, boolean toGrayscale, boolean invertColors) {
        this.backgroundColor = backgroundColor;
        this.hiddenAnnotationIds = hiddenAnnotationIds;
        this.hiddenAnnotationTypes = hiddenAnnotationTypes;
        this.drawForms = drawForms;
        this.drawAnnotations = drawAnnotations;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
    }

    boolean shouldDraw(@NonNull PDAnnotation annotation, int annotationId) {
        if (annotation instanceof PDAnnotationWidget) return drawForms;
        if (!drawAnnotations) return false;
        // Of the hidden annotation types only NOTE is honoured, matched to PDFBox text
        // annotations; any other listed type is ignored.
        if (annotation instanceof PDAnnotationText && hiddenAnnotationTypes.contains(NativeAnnotationType.NOTE)) return false;
        return hiddenAnnotationIds == null || !hiddenAnnotationIds.contains(annotationId);
    }

    /** Applies the colour filters to one ARGB pixel. */
    int adjust(int argb) {
        if (toGrayscale) {
            int gray = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
            argb = (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
        }
        return invertColors ? argb ^ 0x00FFFFFF : argb;
    }

    String cacheKey() {
        return backgroundColor + "_" + drawForms + drawAnnotations + toGrayscale + invertColors + hiddenAnnotationIds + hiddenAnnotationTypes;
    }
}
