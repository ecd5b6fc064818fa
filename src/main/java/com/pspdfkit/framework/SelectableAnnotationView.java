/*
 * Contract for an annotation view that the selection group can host: it exposes its Android view
 * and annotation, takes the page matrix during layout, and says whether its selection can be
 * locked.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

public interface SelectableAnnotationView<T extends Annotation> {
    interface OnReadyForDisplayCallback<T extends Annotation> {
        void onReadyForDisplay(@NonNull SelectableAnnotationView<T> annotationView);
    }

    View getView();

    void applyMatrix(@NonNull Matrix matrix);

    void onSelected();

    void onDeselected();

    boolean canLockSelection();

    boolean isInteractive();

    T getAnnotation();
    void setAnnotation(@NonNull T annotation);
    void setOnReadyForDisplayCallback(@Nullable OnReadyForDisplayCallback<T> callback);
}
