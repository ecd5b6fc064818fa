package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeAnnotation;

/** An annotation on a page of a document: its page, type and text contents. */
public class Annotation {
    @NonNull final NativeAnnotation nativeAnnotation;

    Annotation(@NonNull NativeAnnotation nativeAnnotation) {
        this.nativeAnnotation = nativeAnnotation;
    }

    public int getPageIndex() {
        return nativeAnnotation.getAbsolutePageIndex();
    }

    @NonNull
    public AnnotationType getType() {
        return AnnotationType.valueOf(nativeAnnotation.getAnnotationType().name());
    }

    @Nullable
    public String getContents() {
        return nativeAnnotation.getContents();
    }
}
