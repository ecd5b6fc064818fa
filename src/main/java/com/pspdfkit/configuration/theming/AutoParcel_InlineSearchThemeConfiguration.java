/*
 * Holds the eight color and icon settings of the inline search bar as fixed values and moves them
 * through an Android Parcel. The constructor sets every field once, and the getters only return
 * them. equals and hashCode cover the same eight ints, and writeToParcel and the private Parcel
 * constructor share one field order that both must keep.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so code outside sees only InlineSearchThemeConfiguration.
 */
final class AutoParcel_InlineSearchThemeConfiguration extends InlineSearchThemeConfiguration {

    private final int textColor;
    private final int hintTextColor;
    private final int navigationTextColor;
    private final int prevIconColorTint;
    private final int nextIconColorTint;
    private final int backIconColorTint;
    /**
     * The icon fields are drawable resource ids rather than colors, yet they are stored, compared
     * and parceled exactly like the color ints.
     */
    private final int prevIcon;
    private final int nextIcon;

    /**
     * No argument is checked, and values are kept as given in this parameter order.
     */
    AutoParcel_InlineSearchThemeConfiguration(
            int textColor,
            int hintTextColor,
            int navigationTextColor,
            int prevIconColorTint,
            int nextIconColorTint,
            int backIconColorTint,
            int prevIcon,
            int nextIcon) {
        this.textColor = textColor;
        this.hintTextColor = hintTextColor;
        this.navigationTextColor = navigationTextColor;
        this.prevIconColorTint = prevIconColorTint;
        this.nextIconColorTint = nextIconColorTint;
        this.backIconColorTint = backIconColorTint;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
    }

    @Override
    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @Override
    @ColorInt
    public int getHintTextColor() {
        return hintTextColor;
    }

    @Override
    @ColorInt
    public int getNavigationTextColor() {
        return navigationTextColor;
    }

    @Override
    @ColorInt
    public int getPrevIconColorTint() {
        return prevIconColorTint;
    }

    @Override
    @ColorInt
    public int getNextIconColorTint() {
        return nextIconColorTint;
    }

    @Override
    @ColorInt
    public int getBackIconColorTint() {
        return backIconColorTint;
    }

    @Override
    @DrawableRes
    public int getPrevIcon() {
        return prevIcon;
    }

    @Override
    @DrawableRes
    public int getNextIcon() {
        return nextIcon;
    }

    /**
     * Colors print as signed decimals, so opaque black 0xFF000000 shows as -16777216.
     */
    @Override
    public String toString() {
        return "InlineSearchThemeConfiguration{"
                + "textColor=" + textColor
                + ", hintTextColor=" + hintTextColor
                + ", navigationTextColor=" + navigationTextColor
                + ", prevIconColorTint=" + prevIconColorTint
                + ", nextIconColorTint=" + nextIconColorTint
                + ", backIconColorTint=" + backIconColorTint
                + ", prevIcon=" + prevIcon
                + ", nextIcon=" + nextIcon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any InlineSearchThemeConfiguration through its getters, so a different
        // subclass with equal values is equal to this one, while null fails instanceof and gives
        // false.
        if (o instanceof InlineSearchThemeConfiguration) {
            InlineSearchThemeConfiguration that = (InlineSearchThemeConfiguration) o;
            return (this.textColor == that.getTextColor())
                    && (this.hintTextColor == that.getHintTextColor())
                    && (this.navigationTextColor == that.getNavigationTextColor())
                    && (this.prevIconColorTint == that.getPrevIconColorTint())
                    && (this.nextIconColorTint == that.getNextIconColorTint())
                    && (this.backIconColorTint == that.getBackIconColorTint())
                    && (this.prevIcon == that.getPrevIcon())
                    && (this.nextIcon == that.getNextIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by the constant and
        // XORs the value in, with int overflow wrapping. It uses exactly the fields equals
        // compares, so equal objects hash alike.
        int h = 1;
        h *= 1000003;
        h ^= textColor;
        h *= 1000003;
        h ^= hintTextColor;
        h *= 1000003;
        h ^= navigationTextColor;
        h *= 1000003;
        h ^= prevIconColorTint;
        h *= 1000003;
        h ^= nextIconColorTint;
        h *= 1000003;
        h ^= backIconColorTint;
        h *= 1000003;
        h ^= prevIcon;
        h *= 1000003;
        h ^= nextIcon;
        return h;
    }

    /**
     * Reads eight boxed Integers in the order writeToParcel wrote them and unboxes them into the
     * main constructor. Because all eight share one type, reordering only one side raises no error
     * and silently puts values into the wrong fields.
     */
    private AutoParcel_InlineSearchThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL));
    }

    /**
     * The flags argument is not used, and writeValue boxes and type-tags each int so readValue can
     * return an Integer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(textColor);
        dest.writeValue(hintTextColor);
        dest.writeValue(navigationTextColor);
        dest.writeValue(prevIconColorTint);
        dest.writeValue(nextIconColorTint);
        dest.writeValue(backIconColorTint);
        dest.writeValue(prevIcon);
        dest.writeValue(nextIcon);
    }

    /**
     * Zero means there are no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this public static field to rebuild instances, and newArray gives a typed
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<AutoParcel_InlineSearchThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_InlineSearchThemeConfiguration>() {
        @Override
        public AutoParcel_InlineSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_InlineSearchThemeConfiguration(in);
        }

        @Override
        public AutoParcel_InlineSearchThemeConfiguration[] newArray(int size) {
            return new AutoParcel_InlineSearchThemeConfiguration[size];
        }
    };


    /**
     * Class loader passed to readValue. It is used only while decoding, after class
     * initialization, so its place after CREATOR does not matter.
     */
    private static final ClassLoader CL = AutoParcel_InlineSearchThemeConfiguration.class.getClassLoader();

}
