package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.Optional;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Names an annotation by its page and object number, so an editor can keep it over a recreation and
 * look it up again in the document.
 */
public final class AnnotationReference implements Parcelable {

    /**
     * Holds page and object number rather than the annotation itself, so the reference can be
     * parcelled and looked up again.
     */
    public final int objectNumber;
    public final int pageIndex;

    public AnnotationReference(@NonNull Annotation annotation) {
        this.objectNumber = annotation.getObjectNumber();
        this.pageIndex = annotation.getPageIndex();
    }

    /** The annotation in the document, looked up off the main thread and handed over on it. */
    @NonNull
    public Observable<Optional<Annotation>> resolve(@NonNull final DocumentInternal document) {
        return observeAnnotation(document).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public Observable<Optional<Annotation>> observeAnnotation(@NonNull final DocumentInternal document) {
        // fromCallable defers the lookup until subscription, and it runs on the document's render
        // scheduler, off the main thread.
        return Observable.fromCallable(() -> document.annotationProvider.getAnnotation(pageIndex, objectNumber))
            .subscribeOn(document.getRenderScheduler(5));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: object number, then page index.
        dest.writeInt(objectNumber);
        dest.writeInt(pageIndex);
    }

    private AnnotationReference(Parcel in) {
        objectNumber = in.readInt();
        pageIndex = in.readInt();
    }

    public static final Creator<AnnotationReference> CREATOR = new Creator<AnnotationReference>() {
        @Override
        public AnnotationReference createFromParcel(Parcel in) {
            return new AnnotationReference(in);
        }

        @Override
        public AnnotationReference[] newArray(int size) {
            return new AnnotationReference[size];
        }
    };
}
