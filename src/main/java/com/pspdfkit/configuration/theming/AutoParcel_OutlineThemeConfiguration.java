/*
 * Stores the outline view's colors and its bookmark bar icons as eight fixed ints and passes them
 * through an Android Parcel. The constructor sets every field once, and each getter returns its
 * field as is. equals and hashCode use the same eight values, and writeToParcel and the private
 * Parcel constructor depend on one shared field order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so callers see it only as OutlineThemeConfiguration.
 */
final class AutoParcel_OutlineThemeConfiguration extends OutlineThemeConfiguration {

    private final int backgroundColor;
    /**
     * listSelector and the three bookmark icon fields are drawable resource ids, and the others
     * are colors, but all are handled as plain ints.
     */
    private final int listSelector;
    private final int defaultTextColor;
    private final int bookmarksBarIconColor;
    private final int bookmarksBarBackgroundColor;
    private final int bookmarksAddIcon;
    private final int bookmarksEditIcon;
    private final int bookmarksDoneIcon;

    /**
     * Arguments are stored unchecked, in the same order the parcel uses.
     */
    AutoParcel_OutlineThemeConfiguration(
            int backgroundColor,
            int listSelector,
            int defaultTextColor,
            int bookmarksBarIconColor,
            int bookmarksBarBackgroundColor,
            int bookmarksAddIcon,
            int bookmarksEditIcon,
            int bookmarksDoneIcon) {
        this.backgroundColor = backgroundColor;
        this.listSelector = listSelector;
        this.defaultTextColor = defaultTextColor;
        this.bookmarksBarIconColor = bookmarksBarIconColor;
        this.bookmarksBarBackgroundColor = bookmarksBarBackgroundColor;
        this.bookmarksAddIcon = bookmarksAddIcon;
        this.bookmarksEditIcon = bookmarksEditIcon;
        this.bookmarksDoneIcon = bookmarksDoneIcon;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    @DrawableRes
    public int getListSelector() {
        return listSelector;
    }

    @Override
    @ColorInt
    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    @Override
    @ColorInt
    public int getBookmarksBarIconColor() {
        return bookmarksBarIconColor;
    }

    @Override
    @ColorInt
    public int getBookmarksBarBackgroundColor() {
        return bookmarksBarBackgroundColor;
    }

    @Override
    @DrawableRes
    public int getBookmarksAddIcon() {
        return bookmarksAddIcon;
    }

    @Override
    @DrawableRes
    public int getBookmarksEditIcon() {
        return bookmarksEditIcon;
    }

    @Override
    @DrawableRes
    public int getBookmarksDoneIcon() {
        return bookmarksDoneIcon;
    }

    /**
     * Colors print as signed decimal ints, for example 0xFFFFFFFF as -1, and drawable ids print as
     * plain numbers.
     */
    @Override
    public String toString() {
        return "OutlineThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", listSelector=" + listSelector
                + ", defaultTextColor=" + defaultTextColor
                + ", bookmarksBarIconColor=" + bookmarksBarIconColor
                + ", bookmarksBarBackgroundColor=" + bookmarksBarBackgroundColor
                + ", bookmarksAddIcon=" + bookmarksAddIcon
                + ", bookmarksEditIcon=" + bookmarksEditIcon
                + ", bookmarksDoneIcon=" + bookmarksDoneIcon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares with any OutlineThemeConfiguration via its getters, and null or any other type
        // returns false.
        if (o instanceof OutlineThemeConfiguration) {
            OutlineThemeConfiguration that = (OutlineThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.listSelector == that.getListSelector())
                    && (this.defaultTextColor == that.getDefaultTextColor())
                    && (this.bookmarksBarIconColor == that.getBookmarksBarIconColor())
                    && (this.bookmarksBarBackgroundColor == that.getBookmarksBarBackgroundColor())
                    && (this.bookmarksAddIcon == that.getBookmarksAddIcon())
                    && (this.bookmarksEditIcon == that.getBookmarksEditIcon())
                    && (this.bookmarksDoneIcon == that.getBookmarksDoneIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in declaration order by multiplying by the constant and XORing in the
        // value, with overflow wrapping. With every field 0, h is simply 1 multiplied by the
        // constant eight times, wrapped to an int.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= defaultTextColor;
        h *= 1000003;
        h ^= bookmarksBarIconColor;
        h *= 1000003;
        h ^= bookmarksBarBackgroundColor;
        h *= 1000003;
        h ^= bookmarksAddIcon;
        h *= 1000003;
        h ^= bookmarksEditIcon;
        h *= 1000003;
        h ^= bookmarksDoneIcon;
        return h;
    }

    /**
     * Reads the eight Integers back in writeToParcel's order. Since all share one type, reordering
     * only one side throws no exception and just swaps values between fields.
     */
    private AutoParcel_OutlineThemeConfiguration(Parcel in) {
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
     * writeValue boxes and tags each int so readValue can return an Integer, and flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(listSelector);
        dest.writeValue(defaultTextColor);
        dest.writeValue(bookmarksBarIconColor);
        dest.writeValue(bookmarksBarBackgroundColor);
        dest.writeValue(bookmarksAddIcon);
        dest.writeValue(bookmarksEditIcon);
        dest.writeValue(bookmarksDoneIcon);
    }

    /**
     * Zero means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public static field that Android locates to rebuild instances, and newArray returns an array
     * of nulls of the given size.
     */
    public static final Parcelable.Creator<AutoParcel_OutlineThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_OutlineThemeConfiguration>() {
        @Override
        public AutoParcel_OutlineThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_OutlineThemeConfiguration(in);
        }

        @Override
        public AutoParcel_OutlineThemeConfiguration[] newArray(int size) {
            return new AutoParcel_OutlineThemeConfiguration[size];
        }
    };


    /**
     * Class loader for readValue, read only while decoding, after static initialization has run.
     */
    private static final ClassLoader CL = AutoParcel_OutlineThemeConfiguration.class.getClassLoader();

}
