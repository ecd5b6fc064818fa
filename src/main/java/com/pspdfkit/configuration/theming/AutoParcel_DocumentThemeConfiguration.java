/*
 * Holds one fixed set of page-display and search-highlight settings (colors, sizes, paddings, a
 * corner ratio and corner radius limits) and lets it travel through an Android Parcel. The
 * constructor sets the ten values once, and afterwards they are only read back through the
 * getters. equals and hashCode work over the same ten values, so two configurations with matching
 * values act as the same key in hash-based collections. writeToParcel and the private Parcel
 * constructor must list the fields in the same order, because a parcel carries values by position,
 * not by name.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

/**
 * Final and package-private, so callers see only the parent type, and equality is defined against
 * that parent rather than this class.
 */
final class AutoParcel_DocumentThemeConfiguration extends DocumentThemeConfiguration {

    /**
     * Colors are ARGB ints, as ColorInt on the getter marks, and no field is ever changed after
     * construction.
     */
    private final int backgroundColor;
    private final int searchResultBackgroundColor;
    private final int searchResultBorderColor;
    private final int searchResultBorderWidth;
    private final int searchResultPadding;
    private final int searchResultAnnotationPadding;
    private final int searchResultAnimationPadding;
    /**
     * The only float field, which is why equals and hashCode handle it differently from the ints.
     */
    private final float searchResultCornerRadiusToHeightRatio;
    private final int searchResultMinCornerRadius;
    private final int searchResultMaxCornerRadius;

    /**
     * Stores the arguments exactly as given, because the IntRange and FloatRange marks on the
     * getters are lint hints only, so a negative width or padding passed here is kept unchanged.
     */
    AutoParcel_DocumentThemeConfiguration(
            int backgroundColor,
            int searchResultBackgroundColor,
            int searchResultBorderColor,
            int searchResultBorderWidth,
            int searchResultPadding,
            int searchResultAnnotationPadding,
            int searchResultAnimationPadding,
            float searchResultCornerRadiusToHeightRatio,
            int searchResultMinCornerRadius,
            int searchResultMaxCornerRadius) {
        this.backgroundColor = backgroundColor;
        this.searchResultBackgroundColor = searchResultBackgroundColor;
        this.searchResultBorderColor = searchResultBorderColor;
        this.searchResultBorderWidth = searchResultBorderWidth;
        this.searchResultPadding = searchResultPadding;
        this.searchResultAnnotationPadding = searchResultAnnotationPadding;
        this.searchResultAnimationPadding = searchResultAnimationPadding;
        this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
        this.searchResultMinCornerRadius = searchResultMinCornerRadius;
        this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    @ColorInt
    public int getSearchResultBackgroundColor() {
        return searchResultBackgroundColor;
    }

    @Override
    @ColorInt
    public int getSearchResultBorderColor() {
        return searchResultBorderColor;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultBorderWidth() {
        return searchResultBorderWidth;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultPadding() {
        return searchResultPadding;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultAnnotationPadding() {
        return searchResultAnnotationPadding;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultAnimationPadding() {
        return searchResultAnimationPadding;
    }

    @Override
    @FloatRange(from = 0)
    public float getSearchResultCornerRadiusToHeightRatio() {
        return searchResultCornerRadiusToHeightRatio;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultMinCornerRadius() {
        return searchResultMinCornerRadius;
    }

    @Override
    @IntRange(from = 0)
    public int getSearchResultMaxCornerRadius() {
        return searchResultMaxCornerRadius;
    }

    /**
     * Colors print as signed decimal ints, so opaque white 0xFFFFFFFF appears as -1 rather than in
     * hex.
     */
    @Override
    public String toString() {
        return "DocumentThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", searchResultBackgroundColor=" + searchResultBackgroundColor
                + ", searchResultBorderColor=" + searchResultBorderColor
                + ", searchResultBorderWidth=" + searchResultBorderWidth
                + ", searchResultPadding=" + searchResultPadding
                + ", searchResultAnnotationPadding=" + searchResultAnnotationPadding
                + ", searchResultAnimationPadding=" + searchResultAnimationPadding
                + ", searchResultCornerRadiusToHeightRatio=" + searchResultCornerRadiusToHeightRatio
                + ", searchResultMinCornerRadius=" + searchResultMinCornerRadius
                + ", searchResultMaxCornerRadius=" + searchResultMaxCornerRadius
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any DocumentThemeConfiguration and reads the other side through its getters, so
        // an instance of a different subclass with the same values compares equal; a null argument
        // fails instanceof and returns false.
        if (o instanceof DocumentThemeConfiguration) {
            DocumentThemeConfiguration that = (DocumentThemeConfiguration) o;
            // Each int is compared with ==, but the ratio is compared by its raw bits via
            // Float.floatToIntBits, so NaN equals NaN while 0.0f and -0.0f count as different,
            // matching how hashCode mixes the same bits.
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.searchResultBackgroundColor == that.getSearchResultBackgroundColor())
                    && (this.searchResultBorderColor == that.getSearchResultBorderColor())
                    && (this.searchResultBorderWidth == that.getSearchResultBorderWidth())
                    && (this.searchResultPadding == that.getSearchResultPadding())
                    && (this.searchResultAnnotationPadding == that.getSearchResultAnnotationPadding())
                    && (this.searchResultAnimationPadding == that.getSearchResultAnimationPadding())
                    && (Float.floatToIntBits(this.searchResultCornerRadiusToHeightRatio) == Float.floatToIntBits(that.getSearchResultCornerRadiusToHeightRatio()))
                    && (this.searchResultMinCornerRadius == that.getSearchResultMinCornerRadius())
                    && (this.searchResultMaxCornerRadius == that.getSearchResultMaxCornerRadius());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order by multiplying by the constant and then XORing in
        // the next value, with int overflow wrapping silently. Example: with backgroundColor 0, h
        // is 1 * 1000003 ^ 0 = 1000003 before the second field is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= searchResultBackgroundColor;
        h *= 1000003;
        h ^= searchResultBorderColor;
        h *= 1000003;
        h ^= searchResultBorderWidth;
        h *= 1000003;
        h ^= searchResultPadding;
        h *= 1000003;
        h ^= searchResultAnnotationPadding;
        h *= 1000003;
        h ^= searchResultAnimationPadding;
        h *= 1000003;
        // Uses the same bit pattern as equals, so values that equals treats as equal always hash
        // alike.
        h ^= Float.floatToIntBits(searchResultCornerRadiusToHeightRatio);
        h *= 1000003;
        h ^= searchResultMinCornerRadius;
        h *= 1000003;
        h ^= searchResultMaxCornerRadius;
        return h;
    }

    /**
     * Rebuilds an instance by reading values back in the exact order writeToParcel wrote them, and
     * each readValue yields a boxed object that the casts unbox into the main constructor's
     * parameters. If the order or a field type changes on only one side, a cast throws
     * ClassCastException or values land in the wrong fields.
     */
    private AutoParcel_DocumentThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Float) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each primitive and writes a type tag before it, which is what lets
        // readValue in the Parcel constructor return an Integer or a Float.
        dest.writeValue(backgroundColor);
        dest.writeValue(searchResultBackgroundColor);
        dest.writeValue(searchResultBorderColor);
        dest.writeValue(searchResultBorderWidth);
        dest.writeValue(searchResultPadding);
        dest.writeValue(searchResultAnnotationPadding);
        dest.writeValue(searchResultAnimationPadding);
        // Written as a Float, matching the (Float) cast in the eighth position of the reading
        // constructor.
        dest.writeValue(searchResultCornerRadiusToHeightRatio);
        dest.writeValue(this.searchResultMinCornerRadius);
        dest.writeValue(searchResultMaxCornerRadius);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a parcel, and
     * createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_DocumentThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_DocumentThemeConfiguration>() {
        @Override
        public AutoParcel_DocumentThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_DocumentThemeConfiguration(in);
        }

        @Override
        public AutoParcel_DocumentThemeConfiguration[] newArray(int size) {
            return new AutoParcel_DocumentThemeConfiguration[size];
        }
    };


    /**
     * Class loader handed to every readValue call. It is only read when a parcel is decoded, after
     * class initialization has finished, so declaring it after CREATOR does not leave it null when
     * used.
     */
    private static final ClassLoader CL = AutoParcel_DocumentThemeConfiguration.class.getClassLoader();

}
