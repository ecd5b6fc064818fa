/*
 * Defines command events, each a subclass of Command and so of Events.Event, that carry a request
 * such as showing a page, toggling system bars, selecting an annotation or opening the annotation
 * editor. The classes only hold data; what acts on a command is not defined here. ShowPage is the
 * only one with value equality, so two page requests with the same fields compare equal.
 */
package com.pspdfkit.events;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

public final class Commands {
    private Commands() { /* no-op */ }

    public static abstract class Command extends Events.Event {
    }

    /**
     * The action should be one of TOGGLE, SHOW or HIDE, but the constructor does not check it, so
     * any int is stored as given.
     */
    public static class ToggleSystemBars extends Command {
        public static final int TOGGLE = 0;
        public static final int SHOW = 1;
        public static final int HIDE = 2;
        public int action;

        public ToggleSystemBars(int action) {
            this.action = action;
        }
    }

    /**
     * Here SHOW is 0 and HIDE is 1, while in ToggleSystemBars 0 means TOGGLE, so constants from
     * the two classes must not be mixed.
     */
    public static class ToggleActionBarIconsVisibility extends Command {
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public int action;

        public ToggleActionBarIconsVisibility(int action) {
            this.action = action;
        }
    }

    public static class ClearSelectedAnnotations extends Command {

    }

    public static class ShowPage extends Command {

        public final int pageIndex;
        public final boolean quickSnap;

        /**
         * Leaves quickSnap false; this constructor carries the non-negative page index hint and
         * the two-argument one does not.
         */
        public ShowPage(@IntRange(from = 0) int pageIndex) {
            this.pageIndex = pageIndex;
            this.quickSnap = false;
        }

        public ShowPage(int pageIndex, boolean quickSnap) {
            this.pageIndex = pageIndex;
            this.quickSnap = quickSnap;
        }

        /**
         * Equality needs the exact same class and equal pageIndex and quickSnap, so a subclass
         * instance never equals a plain ShowPage.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShowPage showPage = (ShowPage) o;

            if (pageIndex != showPage.pageIndex) return false;
            return quickSnap == showPage.quickSnap;

        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal commands hash alike: page 3 with quickSnap
            // true gives 31 * 3 + 1 = 94.
            int result = pageIndex;
            result = 31 * result + (quickSnap ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ShowPage{" +
                    "pageIndex=" + pageIndex +
                    ", quickSnap=" + quickSnap +
                    '}';
        }
    }

    public static class ShowAnnotationEditor extends Command {
        public final Annotation annotation;
        public final boolean deleteOnEmpty;
        public final boolean isReadOnly;

        /**
         * Leaves isReadOnly false, so the editor opens writable.
         */
        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = false;
        }

        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty, boolean isReadOnly) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = isReadOnly;
        }
    }

    public static class SelectAnnotation extends Command {
        @NonNull public final Annotation annotation;

        public SelectAnnotation(@NonNull Annotation annotation) {
            this.annotation = annotation;
        }
    }

    public static class ExecuteAction extends Command {

        @NonNull
        public final Action action;

        public ExecuteAction(@NonNull Action action) {
            this.action = action;
        }
    }

    public static class SearchSelectedText extends Command {
        public final String selectedText;

        public SearchSelectedText(@NonNull String selectedText) {
            this.selectedText = selectedText;
        }
    }
}
