/*
 * Maps annotations and annotation types to the icons, menu titles, default colors and display
 * names the UI shows, and reads or writes line width, color and text size on annotations whose
 * type supports them. Most methods switch on the annotation's type and return a resource id,
 * string or value, with a fallback for types they do not list. Removal and attachment go through a
 * Completable from GlobalState's manager keyed by the document uid and the annotation's page
 * index; it runs on the computation scheduler and is observed on the Android main thread, where
 * the InternalAnnotationManager is notified. The only shared state is the immutable note icon
 * table built once in the static initializer.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A few helper methods for dealing with annotations.
 */
@SuppressWarnings("WeakerAccess")
public final class AnnotationHelper {

    /**
     * Primary default color palette.
     */
    public static final int[] palette = {
            Color.rgb(244, 67, 54), // Red_500
            Color.rgb(139, 195, 74), // LightGreen_500
            Color.rgb(33, 150, 243), // Blue_500
            Color.rgb(252, 237, 140), // Yellow_light
            Color.rgb(233, 30, 99), // Pink_500
            Color.rgb(255, 255, 255), // White
            Color.rgb(224, 224, 224), // Gray_300
            Color.rgb(158, 158, 158), // Gray_500
            Color.rgb(66, 66, 66), // Gray_800
            Color.rgb(0, 0, 0), // Black
    };

    /**
     * Alternative color palette.
     */
    public static final int[] paletteAlt = {
            Color.rgb(244, 67, 54), // Red_500
            Color.rgb(139, 195, 74), // LightGreen_500
            Color.rgb(30, 90, 255),
            Color.rgb(252, 237, 140), // Yellow_light
            Color.rgb(233, 30, 99), // Pink_500
            Color.rgb(224, 224, 224), // Gray_300
            Color.rgb(158, 158, 158), // Gray_500
            Color.rgb(66, 66, 66), // Gray_800
            Color.rgb(0, 0, 0), // Black
    };

    /**
     * Light option for color palette.
     */
    public static final int[] paletteLight = {
            Color.rgb(244, 67, 54), // Red_500
            Color.rgb(139, 195, 74), // LightGreen_500
            Color.rgb(33, 150, 243), // Blue_500
            Color.rgb(252, 237, 140), // Yellow_light
            Color.rgb(233, 30, 99), // Pink_500
            Color.rgb(250, 250, 250), // Gray_50
            Color.rgb(224, 224, 224), // Gray_300
            Color.rgb(158, 158, 158), // Gray_500
            Color.rgb(66, 66, 66), // Gray_800
            Color.rgb(33, 33, 33), // Gray_900
    };

    /**
     * Full palette for color picker.
     */
    public static final int[] paletteFull = {
            -8781810,
            -13281254,
            -15459505,
            -13491091,
            -3563453,
            Color.rgb(244, 67, 54), // Red_500
            Color.rgb(139, 195, 74), // LightGreen_500
            Color.rgb(33, 150, 243), // Blue_500
            Color.rgb(252, 237, 140), // Yellow_light
            Color.rgb(233, 30, 99), // Pink_500
            -11010038,
            Color.rgb(224, 224, 224), // Gray_300
            Color.rgb(158, 158, 158), // Gray_500
            Color.rgb(66, 66, 66), // Gray_800
            Color.rgb(0, 0, 0), // Black
    };

    /**
     * Each name here is also a key in NOTE_ICON_RES_BY_NAME, so passing any of them to
     * getNoteIconRes yields that name's own drawable instead of the fallback.
     */
    public static final String[] NOTE_ICON_NAMES = {
            "Comment",
            "RightPointer",
            "RightArrow",
            "Check",
            "Circle",
            "Cross",
            "Insert",
            "NewParagraph",
            "Note",
            "Paragraph",
            "Help",
            "Star"
    };

    /**
     * Read-only after the static initializer wraps it, so concurrent lookups from any thread see
     * the same twelve entries.
     */
    private static final Map<String, Integer> NOTE_ICON_RES_BY_NAME;

    static {
        // Pairs are listed as KeyValue objects and copied into a map below, which keeps each name
        // next to its drawable in one table.
        @SuppressWarnings("unchecked") final CollectionUtils.KeyValue<String, Integer>[] kvs = new CollectionUtils.KeyValue[]{
                CollectionUtils.KeyValue.of("Comment", R.drawable.pspdf__note_icon_comment),
                CollectionUtils.KeyValue.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                CollectionUtils.KeyValue.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                CollectionUtils.KeyValue.of("Check", R.drawable.pspdf__note_icon_check),
                CollectionUtils.KeyValue.of("Circle", R.drawable.pspdf__note_icon_circle),
                CollectionUtils.KeyValue.of("Cross", R.drawable.pspdf__note_icon_cross),
                CollectionUtils.KeyValue.of("Insert", R.drawable.pspdf__note_icon_insert),
                CollectionUtils.KeyValue.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                CollectionUtils.KeyValue.of("Note", R.drawable.pspdf__note_icon_note),
                CollectionUtils.KeyValue.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                CollectionUtils.KeyValue.of("Help", R.drawable.pspdf__note_icon_help),
                CollectionUtils.KeyValue.of("Star", R.drawable.pspdf__note_icon_star)
        };
        // No key repeats in kvs; if one did, put would keep the later entry's drawable.
        final Map<String, Integer> tmp = new HashMap<>(kvs.length);
        for (int i = 0, n = kvs.length; i < n; ++i) {
            tmp.put(kvs[i].key, kvs[i].value);
        }
        // The unmodifiable wrapper makes any put or remove on the shared table throw instead of
        // changing lookups for all callers.
        NOTE_ICON_RES_BY_NAME = Collections.unmodifiableMap(tmp);
    }

    /**
     * Looks the name up in the icon table. A name with no entry, for example "Key", gets the
     * "Note" drawable, so callers always receive a usable resource id; a null name also lands in
     * the fallback because HashMap.get returns null for a missing key.
     */
    @DrawableRes
    public static int getNoteIconRes(@NonNull final String name) {
        final Integer res = NOTE_ICON_RES_BY_NAME.get(name);
        if (res == null) {
            // We don't have an icon for the given name, return the default note icon.
            return NOTE_ICON_RES_BY_NAME.get("Note");
        }
        return res;
    }

    /**
     * Gets the resource id of the icon that corresponds to the type of the provided annotation.
     */
    @Nullable
    @DrawableRes
    public static Integer getAnnotationIconRes(final Annotation annotation) {
        // The type decides both which case runs and, for notes, whether the cast to NoteAnnotation
        // below is valid.
        final AnnotationType annotationType = annotation.getType();
        switch (annotationType) {
            case HIGHLIGHT:
                return R.drawable.pspdf__ic_highlight;
            case STRIKEOUT:
                return R.drawable.pspdf__ic_strikeout;
            case UNDERLINE:
                return R.drawable.pspdf__ic_underline;
            case SQUIGGLY:
                return R.drawable.pspdf__ic_squiggly;
            // Notes are the only type whose icon depends on the annotation itself: the stored icon
            // name picks one of the note drawables, with the plain note icon for unknown names.
            case NOTE:
                final NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
                return getNoteIconRes(noteAnnotation.getIconName());
            case FREETEXT:
                return R.drawable.pspdf__ic_freetext;
            case INK:
                return R.drawable.pspdf__ic_stylus;
            case SQUARE:
                return R.drawable.pspdf__ic_square;
            case CIRCLE:
                return R.drawable.pspdf__ic_circle;
            case STAMP:
                return R.drawable.pspdf__ic_stamp;
            case FILE:
                return R.drawable.pspdf__ic_file;
            case SOUND:
                return R.drawable.pspdf__ic_sound;
            case LINK:
                return R.drawable.pspdf__ic_link;
            case WIDGET:
                return R.drawable.pspdf__ic_widget;
            case POLYGON:
                return R.drawable.pspdf__ic_polygon;
            case POLYLINE:
                return R.drawable.pspdf__ic_polyline;
            case LINE:
                return R.drawable.pspdf__ic_line;
            case CARET:
                return R.drawable.pspdf__ic_caret;
            // Rich media and screen annotations share one icon.
            case RICHMEDIA:
            case SCREEN:
                return R.drawable.pspdf__ic_richmedia;
        }
        // Reached only for a type with no case above, so callers must handle null.
        return null;
    }

    /**
     * Text markup, free text and ink each get their own edit menu title; every other listed type,
     * and any type not listed, gets the generic annotations title.
     */
    @StringRes
    public static int getEditMenuTitleRes(@NonNull final AnnotationType annotationType) {
        switch (annotationType) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case NOTE:
            case SQUARE:
            case CIRCLE:
            case STAMP:
            case FILE:
            case SOUND:
            case LINK:
            case WIDGET:
            case POLYGON:
            case POLYLINE:
            case LINE:
            case CARET:
            case RICHMEDIA:
            case SCREEN:
                return R.string.pspdf__annotations;
        }
        return R.string.pspdf__annotations;
    }

    /**
     * Gets the default color for a given annotation type.
     */
    @ColorInt
    public static int getDefaultAnnotationColor(@NonNull final Context context, @NonNull final AnnotationType annotationType) {
        // Only six types have their own default color resource; any other type falls through to
        // the highlight default below.
        switch (annotationType) {
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case INK:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
        }
        //return a default anyways
        return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
    }

    /**
     * Gets the name of the given annotation.
     */
    @NonNull
    public static String getAnnotationDisplayName(@NonNull final Context context, final Annotation annotation) {
        // Notes and free text prefer their contents, links prefer their name, and the other listed
        // types use a localized type label; FILE, WIDGET and CARET break out to the name-or-empty
        // fallback at the end.
        final AnnotationType annotationType = annotation.getType();
        switch (annotationType) {
            case HIGHLIGHT:
                return context.getString(R.string.pspdf__annotation_type_highlight);
            case STRIKEOUT:
                return context.getString(R.string.pspdf__annotation_type_strikeout);
            case UNDERLINE:
                return context.getString(R.string.pspdf__annotation_type_underline);
            case SQUIGGLY:
                return context.getString(R.string.pspdf__annotation_type_squiggly);
            case NOTE:
                // A non-null but empty contents string is returned as is, so a note with contents
                // "" shows as blank rather than as the note label.
                if (annotation.getContents() != null) {
                    return annotation.getContents();
                }
                return context.getString(R.string.pspdf__annotation_type_note);
            case FREETEXT:
                if (annotation.getContents() != null) {
                    return annotation.getContents();
                }
                return context.getString(R.string.pspdf__annotation_type_freetext);
            case INK:
                return context.getString(R.string.pspdf__annotation_type_ink);
            case SQUARE:
                return context.getString(R.string.pspdf__annotation_type_square);
            case CIRCLE:
                return context.getString(R.string.pspdf__annotation_type_circle);
            case STAMP:
                return context.getString(R.string.pspdf__annotation_type_stamp);
            case FILE:
                // FILE has no label of its own here; for example a file annotation named "a"
                // yields "a", and one with no name yields "".
                break;
            case SOUND:
                return context.getString(R.string.pspdf__annotation_type_sound);
            case LINK:
                if (annotation.getName() != null) {
                    return annotation.getName();
                }
                return context.getString(R.string.pspdf__annotation_type_link);
            case WIDGET:
                break;
            case POLYGON:
                return context.getString(R.string.pspdf__annotation_type_polygon);
            case POLYLINE:
                return context.getString(R.string.pspdf__annotation_type_polyline);
            case LINE:
                return context.getString(R.string.pspdf__annotation_type_line);
            case CARET:
                break;
            case RICHMEDIA:
                return context.getString(R.string.pspdf__annotation_type_rich_media);
            case SCREEN:
                return context.getString(R.string.pspdf__annotation_type_screen);
        }

        // In case none of the above works, try to get at least the annotation name and otherwise leave it blank.
        if (annotation.getName() != null) {
            // Also reached for any type with no case above.
            return annotation.getName();
        }
        return "";
    }

    /**
     * Returns the title of a document.
     */
    public static String getDocumentTitle(@NonNull final Context context, @NonNull final PSPDFDocument document) {
        // Only a null title is replaced by the unnamed-document string; an empty title is returned
        // unchanged.
        final String title = document.getTitle();
        return title == null ? context.getString(R.string.pspdf__activity_title_unnamed_document) : title;
    }

    /**
     * Subscribes at once to the removal Completable and, when it completes on the main thread,
     * notifies the manager with the annotation and true; for notes this happens without any page
     * work.
     */
    public static void removeAnnotationWithCallback(@NonNull final DocumentInternal document,
                                                    @NonNull final InternalAnnotationManager annotationManager,
                                                    @NonNull final Annotation annotation) {
        AnnotationHelper.removeAnnotationCompletable(document, annotation)
                .subscribe(() -> {
                    annotationManager.notifyAnnotationRemoved(annotation, true);
                });
    }

    /**
     * Updates the page of an annotation just added to it (or changed on it), then tells the
     * manager about the annotation.
     */
    public static void attachAnnotation(@NonNull final DocumentInternal document,
                                        @NonNull final InternalAnnotationManager annotationManager,
                                        @NonNull final Annotation annotation) {
        // The page is dropped from the manager first and the manager is told about the added
        // annotation only after that completes, on the main thread, so listeners run after the
        // page's state was cleared.
        GlobalState.getManager().removePage(document.uid, annotation.getPageIndex())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> annotationManager.notifyAnnotationAdded(annotation));
    }

    /**
     * Resolves the fragment's document to its internal form and delegates to the overload above.
     */
    public static void removeAnnotationWithCallback(@NonNull final PSPDFFragment fragment,
                                                    @NonNull final InternalAnnotationManager annotationManager,
                                                    @NonNull final Annotation annotation) {
        // With no document loaded nothing is removed and the manager is not notified.
        if (fragment.getDocument() == null) {
            return;
        }
        AnnotationHelper.removeAnnotationWithCallback(fragment.getDocument().getInternal(), annotationManager, annotation);
    }

    /**
     * Creates the completable used when removing the given annotation. For notes it completes immediately.
     *
     * @param annotation the annotation to be deleted.
     * @return A completable that is observed on the main thread.
     */
    @NonNull
    public static Completable removeAnnotationCompletable(@NonNull final DocumentInternal documentInternal,
                                                          @NonNull final Annotation annotation) {
        // Notes skip the page work entirely; the already-complete Completable is still observed on
        // the main thread, so callers get the callback on the same thread for every type.
        if (annotation.getType() == AnnotationType.NOTE) {
            return Completable.complete().observeOn(AndroidSchedulers.mainThread());
        }

        // Calling removePage only builds the completable; the page's cached renders are dropped
        // when it is subscribed, on the computation scheduler.
        final Completable completable = GlobalState.getManager().removePage(documentInternal.uid, annotation.getPageIndex());
        GlobalState.getServiceFactory();
        // Work runs on the computation scheduler and completion is delivered on the main thread,
        // where the manager callbacks in this class are made.
        return completable
                          .subscribeOn(Schedulers.computation())
                          .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Says if the @param {@link AnnotationCreationMode} is for text markup.
     */
    public static boolean isTextMarkupMode(@NonNull final AnnotationCreationMode annotationCreationMode) {
        // True for exactly the four text markup modes; any other mode, including NONE, gives
        // false.
        return annotationCreationMode == AnnotationCreationMode.HIGHLIGHT ||
                annotationCreationMode == AnnotationCreationMode.UNDERLINE ||
                annotationCreationMode == AnnotationCreationMode.SQUIGGLY ||
                annotationCreationMode == AnnotationCreationMode.STRIKEOUT;
    }

    /**
     * Says if the @param {@link AnnotationCreationMode} is for stamp, image or note.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isStampOrImageMode(@NonNull final AnnotationCreationMode annotationCreationMode) {
        // Note creation is grouped with stamp and image here, so NOTE also returns true.
        return annotationCreationMode == AnnotationCreationMode.STAMP ||
                annotationCreationMode == AnnotationCreationMode.IMAGE ||
                annotationCreationMode == AnnotationCreationMode.NOTE;
    }

    /**
     * @param type The type for which we want to get the creation mode.
     * @return If the type matches the creation mode is returned, otherwise {@link AnnotationCreationMode#NONE} is returned.
     */
    @NonNull
    public static AnnotationCreationMode getCreationModeForType(@Nullable final AnnotationType type) {
        // A null type maps straight to NONE without scanning.
        if (type == null) return AnnotationCreationMode.NONE;

        // Modes are scanned in declaration order and the first whose toAnnotationType equals the
        // type wins, so if two modes map to one type the earlier-declared one is returned; a type
        // no mode maps to gives NONE.
        for (final AnnotationCreationMode prospectiveMatch : AnnotationCreationMode.values()) {
            if (prospectiveMatch.toAnnotationType() == type) return prospectiveMatch;
        }

        return AnnotationCreationMode.NONE;
    }

    /**
     * Returns the line width of an ink annotation.
     *
     * @param annotation The annotation in question.
     * @return The line width of the annotation (if it's an ink annotation) or -1.
     */
    public static int getInkLineWidth(@NonNull final Annotation annotation) {
        // The type check guards the cast; any non-ink annotation returns -1.
        if (annotation.getType() == AnnotationType.INK) {
            final InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            // The int cast drops the fraction, so a stored width of 2.7 is reported as 2.
            return (int) inkAnnotation.getLineWidth();
        }
        return -1;
    }

    /**
     * Sets the line width of an ink annotation.
     *
     * @param annotation The annotation to set the line width of.
     * @param lineWidth  The line width to use.
     * @return {@code true} if the line thickness could be set.
     */
    public static boolean setInkLineWidth(@NonNull final Annotation annotation, final int lineWidth) {
        // Returns false and leaves the annotation untouched for any non-ink type.
        if (annotation.getType() == AnnotationType.INK) {
            final InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            inkAnnotation.setLineWidth(lineWidth);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a given annotation's color. Always returns the text color for freetext annotations.
     */
    @ColorInt
    public static int getAnnotationColor(@NonNull final Annotation annotation) {
        // Free text reports its text color, so UI color pickers show and change the text color for
        // that type.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
            return freeTextAnnotation.getTextColor();
        } else {
            return annotation.getColor();
        }
    }

    /**
     * Sets a given annotation's color. Sets the text color for freetext annotations.
     */
    public static boolean setAnnotationColor(@NonNull final Annotation annotation, @ColorInt final int color) {
        // The result is true on both paths; free text gets its text color set, every other type
        // its general color.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
            freeTextAnnotation.setTextColor(color);
            return true;
        }
        annotation.setColor(color);
        return true;
    }

    /**
     * Sets the size of a given freetext annotation.
     */
    public static boolean setFreeTextSize(@NonNull final Annotation annotation, final int newSize) {
        // Only free text annotations accept a size; other types are left unchanged and false is
        // returned.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
            freeTextAnnotation.setTextSize(newSize);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the freetext size of a given annotation.
     */
    public static int getFreeTextSize(@NonNull final Annotation annotation) {
        if (annotation.getType() == AnnotationType.FREETEXT) {
            final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
            // The int cast drops the fraction, e.g. a text size of 12.5 is reported as 12; -1
            // marks a non-freetext annotation.
            return (int) freeTextAnnotation.getTextSize();
        } else {
            return -1;
        }
    }

    public static boolean isStampWithoutSubject(@NonNull final Annotation annotation) {
        // Only stamps qualify, and only with a null subject; an empty subject string counts as
        // having one.
        return annotation.getType() == AnnotationType.STAMP && annotation.getSubject() == null;
    }
}
