package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.AnnotationPropertyDictionary;
import com.pspdfkit.framework.AnnotationRenderer;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.utils.Size;

import java.util.Date;

import rx.Observable;

/**
 * An annotation on a page. Its properties are kept under the keys that AnnotationSerializer reads
 * from and writes to the engine's property tables: 0 object number, 2 contents, 3 name, 4 subject,
 * 5 creator, 7 creation date, 9 bounding box (PDF coordinates, top above bottom), 10 colour; the
 * subclasses add their own.
 */
public abstract class Annotation {

    /**
     * Holds the values under the keys listed above; the subclasses use further keys.
     */
    @NonNull final AnnotationPropertyDictionary properties = new AnnotationPropertyDictionary();

    private final int pageIndex;

    /** The provider and engine annotation that store this annotation, while it is attached. */
    @Nullable AnnotationProvider provider;
    @Nullable NativeAnnotation nativeAnnotation;

    /**
     * The page is fixed at construction, so an annotation cannot move to another page.
     */
    Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @NonNull
    public abstract AnnotationType getType();

    public int getPageIndex() {
        return pageIndex;
    }

    /** The engine's number of the annotation; Integer.MIN_VALUE until it is stored in a document. */
    public int getObjectNumber() {
        return properties.getInt(0, Integer.MIN_VALUE);
    }

    @NonNull
    public RectF getBoundingBox() {
        // Returns a new rect on every call, so the caller may change it.
        return getBoundingBox(new RectF());
    }

    /** Copies the bounding box into the given rect and returns it. */
    @NonNull
    public RectF getBoundingBox(@NonNull RectF outRect) {
        RectF box = properties.getProperty(9, RectF.class);
        if (box != null) {
            outRect.set(box);
        } else {
            // With no stored box, the result is an empty rect, never null.
            outRect.setEmpty();
        }
        return outRect;
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        // Stores a copy, so later changes to the caller's rect do not move the annotation.
        properties.setBounds(new RectF(boundingBox));
    }

    @ColorInt
    public int getColor() {
        // 0 when unset, which in ARGB is fully transparent.
        return properties.getInt(10, 0);
    }

    public void setColor(@ColorInt int color) {
        properties.setInteger(10, color);
    }

    @Nullable
    public String getContents() {
        return properties.getString(2);
    }

    public void setContents(@Nullable String contents) {
        properties.setString(2, contents);
    }

    @Nullable
    public String getName() {
        return properties.getString(3);
    }

    @Nullable
    public String getSubject() {
        return properties.getString(4);
    }

    @Nullable
    public String getCreator() {
        return properties.getString(5);
    }

    public void setCreator(@Nullable String creator) {
        properties.setString(5, creator);
    }

    @Nullable
    public Date getCreatedDate() {
        return properties.getDate(7);
    }

    /** The smallest size, in PDF points, the annotation may be resized to. */
    @NonNull
    public Size getMinimumSize() {
        return new Size(0, 0);
    }

    public boolean isResizable() {
        return true;
    }

    /**
     * Called before the bounding box changes from oldBox to newBox, so that contents kept in page
     * coordinates can follow it.
     */
    public void updateTransformationProperties(@NonNull RectF newBox, @NonNull RectF oldBox) {
    }

    /** Renders the attached annotation alone into the bitmap, off the main thread. */
    @NonNull
    public Observable<Bitmap> renderToBitmapAsync(@NonNull Bitmap bitmap) {
        // The annotation must be attached: provider and nativeAnnotation are used without a null
        // check.
        return AnnotationRenderer.renderInBackground(provider.document, nativeAnnotation, provider, bitmap);
    }

    /** Whether the annotation is stored in a document. */
    public boolean isAttached() {
        // AnnotationProvider sets and clears nativeAnnotation together with provider.
        return nativeAnnotation != null;
    }

    /** Writes the changed properties into the document's annotation, which saving then stores. */
    public void prepareForSave() {
        // Until the annotation is attached, its changes stay in the dictionary.
        // addAnnotationToPage writes them when it stores the annotation.
        if (provider != null && nativeAnnotation != null) {
            properties.writeToAnnotation(provider, nativeAnnotation);
        }
    }
}
