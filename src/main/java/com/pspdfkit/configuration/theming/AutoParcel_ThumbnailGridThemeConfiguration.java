/*
 * Holds three integers for theming a thumbnail grid: a background color, a style resource ID for
 * item labels and a drawable resource ID for the label background. Getters expose them as stored.
 * Value-based equals and hashCode make two instances with the same three integers interchangeable.
 * Parcelling writes the three values in order, and CREATOR rebuilds an instance by reading them
 * back in the same order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

final class AutoParcel_ThumbnailGridThemeConfiguration extends ThumbnailGridThemeConfiguration {

    /**
     * Passed to each readValue call so the boxed values are resolved with this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcel_ThumbnailGridThemeConfiguration.class.getClassLoader();

    private final int backgroundColor;
    private final int itemLabelTextStyle;
    private final int itemLabelBackground;

    /**
     * The two resource values are plain IDs; no style or drawable is resolved or checked here.
     */
    AutoParcel_ThumbnailGridThemeConfiguration(
            int backgroundColor,
            int itemLabelTextStyle,
            int itemLabelBackground) {
        this.backgroundColor = backgroundColor;
        this.itemLabelTextStyle = itemLabelTextStyle;
        this.itemLabelBackground = itemLabelBackground;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @StyleRes
    @Override
    public int getItemLabelTextStyle() {
        return itemLabelTextStyle;
    }

    @DrawableRes
    @Override
    public int getItemLabelBackground() {
        return itemLabelBackground;
    }

    @Override
    public String toString() {
        return "ThumbnailGridThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", itemLabelTextStyle=" + itemLabelTextStyle
                + ", itemLabelBackground=" + itemLabelBackground
                + "}";
    }

    /**
     * Resource IDs are compared as numbers, so two different IDs count as unequal even if they
     * point to identical resources.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ThumbnailGridThemeConfiguration) {
            ThumbnailGridThemeConfiguration that = (ThumbnailGridThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.itemLabelTextStyle == that.getItemLabelTextStyle())
                    && (this.itemLabelBackground == that.getItemLabelBackground());
        }
        return false;
    }

    /**
     * Starts from 1, and for each field multiplies by 1000003 and then XORs the field in. A
     * background color of 5 makes the first round 1000003 ^ 5 = 1000006.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= itemLabelTextStyle;
        h *= 1000003;
        h ^= itemLabelBackground;
        return h;
    }

    public static final Parcelable.Creator<AutoParcel_ThumbnailGridThemeConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_ThumbnailGridThemeConfiguration>() {
        @Override
        public AutoParcel_ThumbnailGridThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailGridThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ThumbnailGridThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailGridThemeConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads three boxed Integers and unboxes them into the main constructor in the same order
     * writeToParcel used.
     */
    @SuppressWarnings("ResourceType")
    private AutoParcel_ThumbnailGridThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * This write order is the parcel format and must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(itemLabelTextStyle);
        dest.writeValue(itemLabelBackground);
    }

}
