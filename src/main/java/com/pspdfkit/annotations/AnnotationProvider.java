package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.pspdfkit.framework.AnnotationSerializer;
import com.pspdfkit.framework.DocumentInternal;
import com.pspdfkit.framework.RootTable;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.utils.Optional;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rx.Completable;

/**
 * Gives the annotations of a document's pages, read from the engine's property tables through
 * AnnotationSerializer, and stores new, changed and removed annotations in the engine, which
 * saving writes into the PDF. Writing properties needs the annotation editing licence feature.
 */
public class AnnotationProvider {

    /** The types the annotation list shows unless configured otherwise. */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT, AnnotationType.SQUIGGLY, AnnotationType.FREETEXT, AnnotationType.INK, AnnotationType.STAMP);

    @NonNull final DocumentInternal document;
    @NonNull private final NativeAnnotationManager engine;
    /** Each page's annotations, read once. */
    @NonNull private final SparseArray<List<Annotation>> pages = new SparseArray<>();
    /**
     * Set by add, remove and setProperties; it is only ever set to true in this class.
     */
    private boolean modified;

    public AnnotationProvider(@NonNull DocumentInternal document) {
        this.document = document;
        this.engine = new NativeAnnotationManager(document.nativeDocument);
    }

    /** The page's annotations of the types there are classes for. */
    @NonNull
    public synchronized List<Annotation> getAnnotations(int pageIndex) {
        // Read from the engine only on the first call for a page; later calls use the cache.
        List<Annotation> annotations = pages.get(pageIndex);
        if (annotations == null) {
            annotations = new ArrayList<>();
            try {
                for (NativeAnnotation nativeAnnotation : document.nativeDocument.getAnnotations(pageIndex)) {
                    // The engine returns each annotation's properties as bytes. The root table's
                    // short value gives the type.
                    RootTable table = RootTable.getRootAs(ByteBuffer.wrap(engine.getProperties(nativeAnnotation)));
                    Annotation annotation = create(Converters.FBSAnnotationTypeToAnnotationType(table.getShortValue()), pageIndex);
                    // Types with no class here are left out of the list; they stay in the
                    // document.
                    if (annotation != null) {
                        AnnotationSerializer.readProperties(table, annotation.properties);
                        // Runs after the read, so that the changes hasChanges reports later are
                        // edits made after loading.
                        annotation.properties.clear();
                        annotation.provider = this;
                        annotation.nativeAnnotation = nativeAnnotation;
                        annotations.add(annotation);
                    }
                }
            } catch (IOException e) {
                // The page is not cached when reading fails, so a later call reads it again.
                throw new IllegalStateException("Annotations of page " + pageIndex + " could not be read", e);
            }
            pages.put(pageIndex, annotations);
        }
        // A copy of the list, so callers can add or remove entries without touching the cache. The
        // annotations themselves are shared.
        return new ArrayList<>(annotations);
    }

    @Nullable
    private static Annotation create(@NonNull AnnotationType type, int pageIndex) {
        switch (type) {
            case INK:
                return new InkAnnotation(pageIndex);
            case HIGHLIGHT:
                return new HighlightAnnotation(pageIndex, new ArrayList<RectF>());
            case STRIKEOUT:
                return new StrikeOutAnnotation(pageIndex, new ArrayList<RectF>());
            case SQUIGGLY:
                return new SquigglyAnnotation(pageIndex, new ArrayList<RectF>());
            case FREETEXT:
                return new FreeTextAnnotation(pageIndex, new RectF(), null);
            case NOTE:
                return new NoteAnnotation(pageIndex, new RectF(), null, null);
            case STAMP:
                return new StampAnnotation(pageIndex, new RectF(), (String) null);
            case LINK:
                return new LinkAnnotation(pageIndex);
            default:
                return null;
        }
    }

    /** The annotation with the object number on the page, if there is one. */
    @NonNull
    public Optional<Annotation> getAnnotation(int pageIndex, int objectNumber) {
        for (Annotation annotation : getAnnotations(pageIndex)) {
            if (annotation.getObjectNumber() == objectNumber) {
                return Optional.of(annotation);
            }
        }
        return Optional.empty();
    }

    /**
     * Stores the annotation on its page. Its properties are written first, so an annotation the
     * licence does not let be written is not added.
     */
    public synchronized void addAnnotationToPage(@NonNull Annotation annotation) {
        try {
            // The page's annotations are read before the new one is in the engine, so it is listed once.
            getAnnotations(annotation.getPageIndex());
            // Maps the type by enum constant name, so both enums must use the same names. valueOf
            // throws IllegalArgumentException for a name with no match.
            NativeAnnotation nativeAnnotation = engine.createAnnotation(annotation.getPageIndex(), NativeAnnotationType.valueOf(annotation.getType().name()));
            // A refused write throws here, before the engine's addAnnotation and before the cache
            // changes.
            annotation.properties.writeToAnnotation(this, nativeAnnotation);
            engine.addAnnotation(nativeAnnotation);
            // The engine's annotation ID becomes the object number under key 0, narrowed from long
            // to int.
            annotation.properties.properties.put(0, (int) nativeAnnotation.getAnnotationID());
            annotation.provider = this;
            annotation.nativeAnnotation = nativeAnnotation;
            // The list exists because the page was read at the start of this method.
            pages.get(annotation.getPageIndex()).add(annotation);
            modified = true;
        } catch (IOException e) {
            throw new IllegalStateException("Annotation could not be added", e);
        }
    }

    @NonNull
    public Completable addAnnotationToPageAsync(@NonNull final Annotation annotation) {
        // Nothing runs until the Completable is subscribed. The work then runs on the document's
        // render scheduler, not on the caller's thread.
        return Completable.fromAction(() -> addAnnotationToPage(annotation)).subscribeOn(document.getRenderScheduler(5));
    }

    public synchronized void removeAnnotationFromPage(@NonNull Annotation annotation) {
        // An annotation never added, or already removed, leaves everything unchanged.
        if (annotation.nativeAnnotation == null) {
            return;
        }
        try {
            engine.removeAnnotation(annotation.nativeAnnotation);
        } catch (IOException e) {
            throw new IllegalStateException("Annotation could not be removed", e);
        }
        // The cache and the annotation's links change only after the engine has removed it. A
        // failed removal leaves both as they were.
        pages.get(annotation.getPageIndex()).remove(annotation);
        annotation.provider = null;
        annotation.nativeAnnotation = null;
        modified = true;
    }

    @NonNull
    public Completable removeAnnotationFromPageAsync(@NonNull final Annotation annotation) {
        return Completable.fromAction(() -> removeAnnotationFromPage(annotation)).subscribeOn(document.getRenderScheduler(5));
    }

    /** Writes a property table into the engine's annotation; returns the annotation's bounding box. */
    @Nullable
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties) {
        // Set before the write, so a write that throws still leaves the provider marked as
        // modified.
        modified = true;
        return engine.setProperties(annotation, properties);
    }

    /** Draws the annotation alone into the bitmap region (x, y, width, height) on transparent pixels. */
    public void renderAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height) {
        document.nativeDocument.renderAnnotation(annotation, bitmap, x, y, width, height);
    }

    /** Writes the annotations' pending property changes into the engine, before a save. */
    public synchronized void prepareForSave() {
        // Only pages read so far are visited. Annotations of unread pages have never been changed
        // in memory.
        for (int i = 0; i < pages.size(); i++) {
            for (Annotation annotation : pages.valueAt(i)) {
                if (annotation.properties.hasChanges()) {
                    annotation.prepareForSave();
                }
            }
        }
    }

    /** Whether annotations were added, changed or removed since the document was opened. */
    public synchronized boolean isDirty() {
        for (int i = 0; i < pages.size(); i++) {
            for (Annotation annotation : pages.valueAt(i)) {
                if (annotation.properties.hasChanges()) {
                    return true;
                }
            }
        }
        // Covers additions, removals and property writes since the document was opened.
        return modified;
    }
}
