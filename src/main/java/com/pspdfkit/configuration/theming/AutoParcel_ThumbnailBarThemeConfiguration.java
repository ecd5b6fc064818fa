/*
 * Holds the thumbnail bar's theme: a background color, a border color and a thumbnail width and
 * height. These are fixed at construction and read back through getters. equals and hashCode work
 * on the four values. To be Parcelable, writeToParcel emits the fields in declaration order, and
 * the private Parcel constructor, reached through CREATOR, consumes them in that same order to
 * rebuild an equal instance.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

final class AutoParcel_ThumbnailBarThemeConfiguration extends ThumbnailBarThemeConfiguration {

    /**
     * Kept as a single static instance and handed to every readValue call made while unparcelling.
     */
    private static final ClassLoader classLoader = AutoParcel_ThumbnailBarThemeConfiguration.class.getClassLoader();

    private final int backgroundColor;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final int thumbnailBorderColor;

    /**
     * Arguments are stored unvalidated, including the width and height that the getters declare as
     * at least 1.
     */
    AutoParcel_ThumbnailBarThemeConfiguration(
            int backgroundColor,
            int thumbnailWidth,
            int thumbnailHeight,
            int thumbnailBorderColor) {
        this.backgroundColor = backgroundColor;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailBorderColor = thumbnailBorderColor;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The from = 1 range is a lint hint for callers only; this getter returns whatever the
     * constructor received.
     */
    @IntRange(from = 1L)
    @Override
    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    @IntRange(from = 1L)
    @Override
    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    @ColorInt
    @Override
    public int getThumbnailBorderColor() {
        return thumbnailBorderColor;
    }

    @Override
    public String toString() {
        return "ThumbnailBarThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", thumbnailWidth=" + thumbnailWidth
                + ", thumbnailHeight=" + thumbnailHeight
                + ", thumbnailBorderColor=" + thumbnailBorderColor
                + "}";
    }

    /**
     * Compares against any ThumbnailBarThemeConfiguration through its public getters rather than
     * its fields, so only the four values matter, not the concrete class.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ThumbnailBarThemeConfiguration) {
            ThumbnailBarThemeConfiguration that = (ThumbnailBarThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.thumbnailWidth == that.getThumbnailWidth())
                    && (this.thumbnailHeight == that.getThumbnailHeight())
                    && (this.thumbnailBorderColor == that.getThumbnailBorderColor());
        }
        return false;
    }

    /**
     * Each round multiplies by 1000003 and then XORs in one field. With backgroundColor 5, the
     * first round yields 1000003 ^ 5 = 1000006 before thumbnailWidth is mixed in.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= thumbnailWidth;
        h *= 1000003;
        h ^= thumbnailHeight;
        h *= 1000003;
        h ^= thumbnailBorderColor;
        return h;
    }

    /**
     * Android finds this public static CREATOR field to turn a parcel back into an instance or to
     * make an array of instances.
     */
    public static final Parcelable.Creator<AutoParcel_ThumbnailBarThemeConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_ThumbnailBarThemeConfiguration>() {
        @Override
        public AutoParcel_ThumbnailBarThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailBarThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ThumbnailBarThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailBarThemeConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four boxed Integers come back in write order: background color, width, height, border
     * color. Reordering either this list or writeToParcel would silently swap values.
     */
    @SuppressWarnings("ResourceType")
    private AutoParcel_ThumbnailBarThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(thumbnailWidth);
        dest.writeValue(thumbnailHeight);
        dest.writeValue(thumbnailBorderColor);
    }

}
