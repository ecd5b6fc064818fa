/*
 * Holds four immutable ARGB colour ints for drawing link annotations: a background and a border
 * for the normal state, and a background and a border for the highlighted state. Values come in
 * through the package-private constructor, or CREATOR rebuilds them from a Parcel, reading them
 * back in the order writeToParcel wrote them. equals and hashCode both cover the same four fields,
 * so two configurations with equal colours behave the same as map or set keys.
 */
package com.pspdfkit.configuration.rendering;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

/**
 * Final class with final fields, so an instance's colours never change once it is constructed.
 */
final class AutoParcel_AnnotationRenderConfiguration extends AnnotationRenderConfiguration {

    @ColorInt
    private final int linkAnnotationBackgroundColor;

    @ColorInt
    private final int linkAnnotationBorderColor;

    @ColorInt
    private final int linkAnnotationHighlightBackgroundColor;

    @ColorInt
    private final int linkAnnotationHighlightBorderColor;

    /**
     * Stores the colours exactly as given, with no range check, because any int is a valid packed
     * ARGB value.
     */
    AutoParcel_AnnotationRenderConfiguration(
            int linkAnnotationBackgroundColor,
            int linkAnnotationBorderColor,
            int linkAnnotationHighlightBackgroundColor,
            int linkAnnotationHighlightBorderColor) {
        this.linkAnnotationBackgroundColor = linkAnnotationBackgroundColor;
        this.linkAnnotationBorderColor = linkAnnotationBorderColor;
        this.linkAnnotationHighlightBackgroundColor = linkAnnotationHighlightBackgroundColor;
        this.linkAnnotationHighlightBorderColor = linkAnnotationHighlightBorderColor;
    }

    @Override
    @ColorInt
    public int getLinkAnnotationBackgroundColor() {
        return linkAnnotationBackgroundColor;
    }

    @Override
    @ColorInt
    public int getLinkAnnotationBorderColor() {
        return linkAnnotationBorderColor;
    }

    @Override
    @ColorInt
    public int getLinkAnnotationHighlightBackgroundColor() {
        return linkAnnotationHighlightBackgroundColor;
    }

    @Override
    @ColorInt
    public int getLinkAnnotationHighlightBorderColor() {
        return linkAnnotationHighlightBorderColor;
    }

    @Override
    public String toString() {
        return "AnnotationRenderConfiguration{"
                + "linkAnnotationBackgroundColor=" + linkAnnotationBackgroundColor + ", "
                + "linkAnnotationBorderColor=" + linkAnnotationBorderColor + ", "
                + "linkAnnotationHighlightBackgroundColor=" + linkAnnotationHighlightBackgroundColor + ", "
                + "linkAnnotationHighlightBorderColor=" + linkAnnotationHighlightBorderColor
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AnnotationRenderConfiguration, not only this class, and reads the other side
        // through its getters, so a different subclass with the same four colours compares equal.
        if (o instanceof AnnotationRenderConfiguration) {
            AnnotationRenderConfiguration that = (AnnotationRenderConfiguration) o;
            return (this.linkAnnotationBackgroundColor == that.getLinkAnnotationBackgroundColor())
                    && (this.linkAnnotationBorderColor == that.getLinkAnnotationBorderColor())
                    && (this.linkAnnotationHighlightBackgroundColor == that.getLinkAnnotationHighlightBackgroundColor())
                    && (this.linkAnnotationHighlightBorderColor == that.getLinkAnnotationHighlightBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs the field in; the first
        // step gives 1 * 1000003 = 1000003, which is then XORed with the background colour. Int
        // overflow simply wraps around.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.linkAnnotationBackgroundColor;
        h$ *= 1000003;
        h$ ^= this.linkAnnotationBorderColor;
        h$ *= 1000003;
        h$ ^= this.linkAnnotationHighlightBackgroundColor;
        h$ *= 1000003;
        h$ ^= this.linkAnnotationHighlightBorderColor;
        return h$;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue boxes the int and writes it with a type tag. The Parcel constructor
        // reads the values back by position, so reordering only one side would swap colours.
        dest.writeValue(this.linkAnnotationBackgroundColor);
        dest.writeValue(this.linkAnnotationBorderColor);
        dest.writeValue(this.linkAnnotationHighlightBackgroundColor);
        dest.writeValue(this.linkAnnotationHighlightBorderColor);
    }

    @Override
    public int describeContents() {
        // Only plain ints are written and no file descriptors, so there are no content flags to
        // report.
        return 0;
    }

    /**
     * Loader passed to each readValue call when an instance is rebuilt from a Parcel.
     */
    private static final ClassLoader classLoader = AutoParcel_AnnotationRenderConfiguration.class.getClassLoader();

    /**
     * Creator that the Android Parcelable contract looks up by the name CREATOR; newArray only
     * allocates an empty typed array.
     */
    public static final Parcelable.Creator<AutoParcel_AnnotationRenderConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_AnnotationRenderConfiguration>() {
        @Override
        public AutoParcel_AnnotationRenderConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_AnnotationRenderConfiguration(in);
        }

        @Override
        public AutoParcel_AnnotationRenderConfiguration[] newArray(int size) {
            return new AutoParcel_AnnotationRenderConfiguration[size];
        }
    };

    /**
     * Reads the four tagged values in write order and unboxes each Integer into the int parameters
     * of the main constructor.
     */
    private AutoParcel_AnnotationRenderConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

}
