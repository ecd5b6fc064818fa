package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PagePattern;
import com.pspdfkit.utils.Size;

/**
 * This class describes every detail of a page, from its pattern to its size
 */
public final class NewPageTemplate {
    /**
     * Defaults are the first enum constants (BLANK, white), so reordering the enums changes the
     * defaults.
     */
    private static final PagePatternType DEFAULT_PATTERN = PagePatternType.values()[0];
    private static final PageColor DEFAULT_COLOR = PageColor.values()[0];
    /**
     * OptionConstants start at 1, not 0, so sizeIndex defaults to 1.
     */
    private static final int DEFAULT_SIZE_INDEX = OptionConstants.FIRST_OPTION;
    private static final PageSizeOption DEFAULT_PAGE_SIZE = PageSizeOption.USE_DOCUMENT_SIZE;

    @NonNull
    PagePatternType pattern;
    @NonNull
    PageColor color;
    @NonNull
    int sizeIndex;
    @NonNull
    PageSizeOption pageSize;
    /** This template's document page size, the size of {@link PageSizeOption#USE_DOCUMENT_SIZE}. */
    @NonNull
    final Size customSize;

    /**
     * A new page template that uses the document page size
     *
     * @param customSize The size used for {@link PageSizeOption#USE_DOCUMENT_SIZE}
     */
    public NewPageTemplate(@NonNull Size customSize) {
        pattern = DEFAULT_PATTERN;
        color = DEFAULT_COLOR;
        sizeIndex = DEFAULT_SIZE_INDEX;
        pageSize = DEFAULT_PAGE_SIZE;
        this.customSize = customSize;
    }

    /**
     * Predefined option values
     */
    static final class OptionConstants {
        public static final int FIRST_OPTION = 1;
        public static final int SECOND_OPTION = 2;
        private static final int[] OPTION_VALUES = {
                FIRST_OPTION,
                SECOND_OPTION,
        };

        protected OptionConstants() {}
    }

    /**
     * These are the predefined colors of the page
     */
    enum PageColor {
        /**
         * Index 0 is white (255, 255, 255), the default page colour.
         */
        COLOR_OPTION_1(Color.rgb(255, 255, 255)),
        COLOR_OPTION_2(Color.rgb(246, 243, 231)),
        COLOR_OPTION_3(Color.rgb(250, 245, 216)),
        COLOR_OPTION_4(Color.rgb(241, 236, 121)),
        COLOR_OPTION_5(Color.rgb(58, 100, 194));

        @ColorInt
        final int colorValue;

        PageColor(@ColorInt int colorValue) {
            this.colorValue = colorValue;
        }
    }

    /**
     * These are the patterns that a page can have
     */
    enum PagePatternType {
        /**
         * BLANK has no preview drawable; -1 marks that, so callers must check before loading
         * drawableRes.
         */
        BLANK(PagePattern.BLANK, -1, R.string.pspdf__page_pattern_none),
        DOTS_5MM(PagePattern.DOTS_5MM, R.drawable.pspdf__bg_page_pattern_5mm_dot, R.string.pspdf__page_pattern_dot_5mm),
        GRID_5MM(PagePattern.GRID_5MM, R.drawable.pspdf__bg_page_pattern_5mm_square, R.string.pspdf__page_pattern_grid_5mm),
        LINES_5MM(PagePattern.LINES_5MM, R.drawable.pspdf__bg_page_pattern_5mm_line, R.string.pspdf__page_pattern_line_5mm),
        LINES_7MM(PagePattern.LINES_7MM, R.drawable.pspdf__bg_page_pattern_7mm_line, R.string.pspdf__page_pattern_line_7mm);

        @NonNull
        final PagePattern pagePattern;
        @DrawableRes
        final int drawableRes;
        @StringRes
        final int titleRes;

        PagePatternType(@NonNull PagePattern pagePattern, @DrawableRes int drawableRes, @StringRes int titleRes) {
            this.pagePattern = pagePattern;
            this.drawableRes = drawableRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * These are the predefined sizes of the page
     */
    enum PageSizeOption {
        /**
         * The only option without a preset; its size is the template's customSize, set by the
         * constructor.
         */
        USE_DOCUMENT_SIZE(null),
        A4(NewPage.PAGE_SIZE_A4),
        A5(NewPage.PAGE_SIZE_A5),
        US_LEGAL(NewPage.PAGE_SIZE_US_LEGAL),
        US_LETTER(NewPage.PAGE_SIZE_US_LETTER);

        @Nullable
        private final Size presetSize;

        PageSizeOption(@Nullable Size presetSize) {
            this.presetSize = presetSize;
        }

        /** The preset size; null for USE_DOCUMENT_SIZE, whose size each template keeps. */
        @Nullable
        public final Size getSize() {
            return presetSize;
        }
    }

    /**
     * Gets the pattern at the index
     *
     * @param index The pattern index
     * @return The one pattern at the specified index
     */
    @NonNull
    public static PagePatternType patternAt(int index) {
        // Index must be in 0 to patternCount() - 1; anything else throws
        // ArrayIndexOutOfBoundsException.
        return PagePatternType.values()[index];
    }

    /**
     * Gets the number of patterns
     *
     * @return The number of patterns
     */
    public static int patternCount() {
        return PagePatternType.values().length;
    }

    /**
     * Gets the color at the index
     *
     * @param index The color index
     * @return The one color at the specified index
     */
    @NonNull
    public static PageColor colorAt(int index) {
        // Index must be in 0 to colorCount() - 1, i.e. 0 to 4.
        return PageColor.values()[index];
    }

    /**
     * Gets the number of colors
     *
     * @return The number of colors
     */
    public static int colorCount() {
        return PageColor.values().length;
    }

    /**
     * Sets the page color
     *
     * @param index The index color
     */
    public final void setColor(int index) {
        // Takes an index, not a colour value; an out-of-range index throws.
        color = PageColor.values()[index];
    }
}
