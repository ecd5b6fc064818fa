package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.utils.Size;

/** A page to add to a document. */
public final class NewPage {
    /** Paper sizes in PDF points. */
    public static final Size PAGE_SIZE_A4 = new Size(595, 842);
    /**
     * PDF points are 1/72 inch. Example: A4, 210 x 297 mm, gives 595 x 842, and US Letter, 8.5 x
     * 11 in, gives 612 x 792.
     */
    public static final Size PAGE_SIZE_A5 = new Size(420, 595);
    public static final Size PAGE_SIZE_US_LEGAL = new Size(612, 1008);
    public static final Size PAGE_SIZE_US_LETTER = new Size(612, 792);

    @NonNull private final NativeNewPageConfiguration configuration;

    private NewPage(@NonNull NativeNewPageConfiguration configuration) {
        this.configuration = configuration;
    }

    /** A page of the size (in PDF points) with the pattern; white and unrotated unless the builder says otherwise. */
    @NonNull
    public static Builder patternPage(@NonNull Size pageSize, @NonNull PagePattern pattern) {
        return new Builder(pageSize, pattern);
    }

    /** The page as the engine's document editor takes it. */
    @NonNull
    public NativeNewPageConfiguration getNewPageConfiguration() {
        return configuration;
    }

    public static final class Builder {
        private final Size pageSize;
        private final PagePattern pattern;
        /**
         * Opaque white as ARGB; rotation stays 0 unless set.
         */
        private int backgroundColor = 0xFFFFFFFF;
        private int rotation;

        /**
         * Private, so builders only come from patternPage().
         */
        private Builder(Size pageSize, PagePattern pattern) {
            this.pageSize = pageSize;
            this.pattern = pattern;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public NewPage build() {
            // Every call creates a new native configuration, so one builder can build several
            // pages.
            return new NewPage(new NativeNewPageConfiguration(pageSize, pattern, backgroundColor, rotation));
        }
    }
}
