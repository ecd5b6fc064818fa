/*
 * Holds five fixed integers for theming a password view: four colors and one drawable resource ID.
 * Getters return them unchanged. equals and hashCode compare instances by value. The object also
 * crosses process or component boundaries as a Parcelable: writeToParcel writes the five values in
 * a fixed order, and CREATOR rebuilds an instance through the private Parcel constructor, which
 * must read them back in that same order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

final class AutoParcel_PasswordViewThemeConfiguration extends PasswordViewThemeConfiguration {

    /**
     * Created once when the class loads and passed to every Parcel.readValue call in this class.
     */
    private static final ClassLoader classLoader = AutoParcel_PasswordViewThemeConfiguration.class.getClassLoader();

    private final int color;
    private final int hintColor;
    private final int errorColor;
    private final int floatingHintColor;
    private final int iconResourceId;

    /**
     * Stores the values exactly as given and applies no range or resource checks, so callers are
     * responsible for passing valid colors and IDs.
     */
    AutoParcel_PasswordViewThemeConfiguration(
            int color,
            int hintColor,
            int errorColor,
            int floatingHintColor,
            int iconResourceId) {
        this.color = color;
        this.hintColor = hintColor;
        this.errorColor = errorColor;
        this.floatingHintColor = floatingHintColor;
        this.iconResourceId = iconResourceId;
    }

    @ColorInt
    @Override
    public int getColor() {
        return color;
    }

    @ColorInt
    @Override
    public int getHintColor() {
        return hintColor;
    }

    @ColorInt
    @Override
    public int getErrorColor() {
        return errorColor;
    }

    @ColorInt
    @Override
    public int getFloatingHintColor() {
        return floatingHintColor;
    }

    @DrawableRes
    @Override
    public int getIconResourceId() {
        return iconResourceId;
    }

    @Override
    public String toString() {
        return "PasswordViewThemeConfiguration{"
                + "color=" + color
                + ", hintColor=" + hintColor
                + ", errorColor=" + errorColor
                + ", floatingHintColor=" + floatingHintColor
                + ", iconResourceId=" + iconResourceId
                + "}";
    }

    /**
     * Accepts any PasswordViewThemeConfiguration and compares it through its getters, so a
     * different subclass holding the same five values also counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PasswordViewThemeConfiguration) {
            PasswordViewThemeConfiguration that = (PasswordViewThemeConfiguration) o;
            return (this.color == that.getColor())
                    && (this.hintColor == that.getHintColor())
                    && (this.errorColor == that.getErrorColor())
                    && (this.floatingHintColor == that.getFloatingHintColor())
                    && (this.iconResourceId == that.getIconResourceId());
        }
        return false;
    }

    /**
     * Multiplies by 1000003 and then XORs in each field, in field order, so the result depends on
     * which field holds which value. For example, with color 5 the first step gives 1000003 ^ 5 =
     * 1000006, which is then multiplied before hintColor is mixed in.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= color;
        h *= 1000003;
        h ^= hintColor;
        h *= 1000003;
        h ^= errorColor;
        h *= 1000003;
        h ^= floatingHintColor;
        h *= 1000003;
        h ^= iconResourceId;
        return h;
    }

    /**
     * Android's Parcelable contract looks up this public static field to unparcel instances and to
     * allocate typed arrays of them.
     */
    public static final Parcelable.Creator<AutoParcel_PasswordViewThemeConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_PasswordViewThemeConfiguration>() {
        @Override
        public AutoParcel_PasswordViewThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_PasswordViewThemeConfiguration(in);
        }

        @Override
        public AutoParcel_PasswordViewThemeConfiguration[] newArray(int size) {
            return new AutoParcel_PasswordViewThemeConfiguration[size];
        }
    };

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each readValue returns a boxed Integer that is unboxed into the int constructor. The five
     * reads must keep the exact order used in writeToParcel, or values land in the wrong fields.
     */
    @SuppressWarnings("ResourceType")
    private AutoParcel_PasswordViewThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * writeValue boxes each int and writes a type tag before the value, which is what lets
     * readValue in the Parcel constructor restore it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(color);
        dest.writeValue(hintColor);
        dest.writeValue(errorColor);
        dest.writeValue(floatingHintColor);
        dest.writeValue(iconResourceId);
    }

}
