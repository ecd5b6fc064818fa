/*
 * Defines the base Event type carried by the event bus plus two notifications, a page change and a
 * zoom change. OnPageChanged has value equality on its page index, so two changes to the same page
 * compare equal; OnZoomScaleFactorChanged keeps identity equality.
 */
package com.pspdfkit.events;

import android.support.annotation.IntRange;

import com.pspdfkit.document.PSPDFDocument;

public final class Events {
    private Events() { /* no-op */ }

    public static abstract class Event {
    }

    public static class OnPageChanged extends Event {
        public final int pageIndex;

        public OnPageChanged(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageIndex=" + pageIndex +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OnPageChanged that = (OnPageChanged) o;

            return pageIndex == that.pageIndex;

        }

        @Override
        public int hashCode() {
            // The page index itself is the hash, consistent with equals.
            return pageIndex;
        }
    }

    public static class OnZoomScaleFactorChanged extends Event {

        public final PSPDFDocument document;
        public final float zoomScaleFactor;
        /**
         * Marked non-negative, but the constructor does not check the value.
         */
        @IntRange( from = 0)
        public final int pageIndex;

        public OnZoomScaleFactorChanged(PSPDFDocument document, @IntRange(from = 0) int pageIndex, float zoomScaleFactor) {
            this.document = document;
            this.zoomScaleFactor = zoomScaleFactor;
            this.pageIndex = pageIndex;
        }
    }
}
