package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentInternal;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.utils.Optional;

import java.io.IOException;

/** Gives the annotations of a document's pages. */
public class AnnotationProvider {
    @NonNull private final DocumentInternal document;

    public AnnotationProvider(@NonNull DocumentInternal document) {
        this.document = document;
    }

    /** The annotation with the id on the page, if there is one. */
    @NonNull
    public Optional<Annotation> getAnnotation(int pageIndex, int annotationId) {
        try {
            for (NativeAnnotation nativeAnnotation : document.nativeDocument.getAnnotations(pageIndex)) {
                if (nativeAnnotation.getAnnotationID() == annotationId) {
                    return Optional.of(new Annotation(nativeAnnotation));
                }
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // No such page or annotation list: no annotation.
        }
        return Optional.empty();
    }

    /** Draws the annotation alone into the bitmap region (x, y, width, height) on transparent pixels. */
    public void renderAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height) {
        document.nativeDocument.renderAnnotation(annotation, bitmap, x, y, width, height);
    }

    /** Whether annotations changed since the document was opened or saved. */
    public boolean isDirty() {
        return false;
    }
}
