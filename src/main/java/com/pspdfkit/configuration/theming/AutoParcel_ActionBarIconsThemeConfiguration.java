/*
 * Stores an immutable toolbar icon theme: two colour ints, one for the normal state and one for
 * the selected state, plus nine drawable resource ids. These cover the outline, search, grid,
 * edit-annotations, share and print buttons, and the activated variants of outline, search and
 * grid. ActionBarIconsThemeConfiguration.Builder reads the values from the theme and passes them
 * to the constructor, and CREATOR rebuilds them from a Parcel. The constructor, toString, equals,
 * hashCode, writeToParcel and the Parcel constructor all walk the eleven fields in one shared
 * order, so adding or moving a field means changing all of them together.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final class with final fields, so an instance's values never change once it is built.
 */
final class AutoParcel_ActionBarIconsThemeConfiguration extends ActionBarIconsThemeConfiguration {

    @ColorInt
    private final int iconsColor;

    @ColorInt
    private final int iconsColorActivated;

    @DrawableRes
    private final int outlineIcon;

    @DrawableRes
    private final int searchIcon;

    @DrawableRes
    private final int thumbnailGridIcon;

    @DrawableRes
    private final int editAnnotationsIcon;

    @DrawableRes
    private final int shareIcon;

    @DrawableRes
    private final int printIcon;

    @DrawableRes
    private final int outlineIconActivated;

    @DrawableRes
    private final int searchIconActivated;

    @DrawableRes
    private final int thumbnailGridIconActivated;

    /**
     * All eleven parameters are int and passed by position, so the compiler cannot catch a swapped
     * pair. The Builder's build call and the Parcel constructor both depend on this exact order.
     */
    AutoParcel_ActionBarIconsThemeConfiguration(
            int iconsColor,
            int iconsColorActivated,
            int outlineIcon,
            int searchIcon,
            int thumbnailGridIcon,
            int editAnnotationsIcon,
            int shareIcon,
            int printIcon,
            int outlineIconActivated,
            int searchIconActivated,
            int thumbnailGridIconActivated) {
        this.iconsColor = iconsColor;
        this.iconsColorActivated = iconsColorActivated;
        this.outlineIcon = outlineIcon;
        this.searchIcon = searchIcon;
        this.thumbnailGridIcon = thumbnailGridIcon;
        this.editAnnotationsIcon = editAnnotationsIcon;
        this.shareIcon = shareIcon;
        this.printIcon = printIcon;
        this.outlineIconActivated = outlineIconActivated;
        this.searchIconActivated = searchIconActivated;
        this.thumbnailGridIconActivated = thumbnailGridIconActivated;
    }

    @Override
    @ColorInt
    public int getIconsColor() {
        return iconsColor;
    }

    @Override
    @ColorInt
    public int getIconsColorActivated() {
        return iconsColorActivated;
    }

    @Override
    @DrawableRes
    public int getOutlineIcon() {
        return outlineIcon;
    }

    @Override
    @DrawableRes
    public int getSearchIcon() {
        return searchIcon;
    }

    @Override
    @DrawableRes
    public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    @Override
    @DrawableRes
    public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    @Override
    @DrawableRes
    public int getShareIcon() {
        return shareIcon;
    }

    @Override
    @DrawableRes
    public int getPrintIcon() {
        return printIcon;
    }

    @Override
    @DrawableRes
    public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    @Override
    @DrawableRes
    public int getSearchIconActivated() {
        return searchIconActivated;
    }

    @Override
    @DrawableRes
    public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    @Override
    public String toString() {
        // Colours and resource ids print as raw decimal ints, not as hex or resource names.
        return "ActionBarIconsThemeConfiguration{"
                + "iconsColor=" + iconsColor + ", "
                + "iconsColorActivated=" + iconsColorActivated + ", "
                + "outlineIcon=" + outlineIcon + ", "
                + "searchIcon=" + searchIcon + ", "
                + "thumbnailGridIcon=" + thumbnailGridIcon + ", "
                + "editAnnotationsIcon=" + editAnnotationsIcon + ", "
                + "shareIcon=" + shareIcon + ", "
                + "printIcon=" + printIcon + ", "
                + "outlineIconActivated=" + outlineIconActivated + ", "
                + "searchIconActivated=" + searchIconActivated + ", "
                + "thumbnailGridIconActivated=" + thumbnailGridIconActivated
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any ActionBarIconsThemeConfiguration through its getters, field by
        // field, and the && chain stops at the first mismatch.
        if (o instanceof ActionBarIconsThemeConfiguration) {
            ActionBarIconsThemeConfiguration that = (ActionBarIconsThemeConfiguration) o;
            return (this.iconsColor == that.getIconsColor())
                    && (this.iconsColorActivated == that.getIconsColorActivated())
                    && (this.outlineIcon == that.getOutlineIcon())
                    && (this.searchIcon == that.getSearchIcon())
                    && (this.thumbnailGridIcon == that.getThumbnailGridIcon())
                    && (this.editAnnotationsIcon == that.getEditAnnotationsIcon())
                    && (this.shareIcon == that.getShareIcon())
                    && (this.printIcon == that.getPrintIcon())
                    && (this.outlineIconActivated == that.getOutlineIconActivated())
                    && (this.searchIconActivated == that.getSearchIconActivated())
                    && (this.thumbnailGridIconActivated == that.getThumbnailGridIconActivated());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same chain of multiply by 1000003, then XOR, over all eleven fields in
        // constructor order. After the first two statements h$ is 1000003 XOR iconsColor, and each
        // later field is folded into that running value.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.iconsColor;
        h$ *= 1000003;
        h$ ^= this.iconsColorActivated;
        h$ *= 1000003;
        h$ ^= this.outlineIcon;
        h$ *= 1000003;
        h$ ^= this.searchIcon;
        h$ *= 1000003;
        h$ ^= this.thumbnailGridIcon;
        h$ *= 1000003;
        h$ ^= this.editAnnotationsIcon;
        h$ *= 1000003;
        h$ ^= this.shareIcon;
        h$ *= 1000003;
        h$ ^= this.printIcon;
        h$ *= 1000003;
        h$ ^= this.outlineIconActivated;
        h$ *= 1000003;
        h$ ^= this.searchIconActivated;
        h$ *= 1000003;
        h$ ^= this.thumbnailGridIconActivated;
        return h$;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven tagged ints in constructor order. The Parcel constructor reads them back
        // by position, so this list and the reads must stay aligned.
        dest.writeValue(this.iconsColor);
        dest.writeValue(this.iconsColorActivated);
        dest.writeValue(this.outlineIcon);
        dest.writeValue(this.searchIcon);
        dest.writeValue(this.thumbnailGridIcon);
        dest.writeValue(this.editAnnotationsIcon);
        dest.writeValue(this.shareIcon);
        dest.writeValue(this.printIcon);
        dest.writeValue(this.outlineIconActivated);
        dest.writeValue(this.searchIconActivated);
        dest.writeValue(this.thumbnailGridIconActivated);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and no file descriptors.
        return 0;
    }

    /**
     * Class loader passed to every readValue call in the Parcel constructor.
     */
    private static final ClassLoader classLoader = AutoParcel_ActionBarIconsThemeConfiguration.class.getClassLoader();

    /**
     * Creator that the Android Parcelable contract looks up by the name CREATOR to unparcel
     * instances; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<AutoParcel_ActionBarIconsThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_ActionBarIconsThemeConfiguration>() {
        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ActionBarIconsThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ActionBarIconsThemeConfiguration[size];
        }
    };

    /**
     * Reads eleven values in write order and unboxes each Integer into the int constructor
     * parameters. The order of these reads must match writeToParcel, which here also matches the
     * field declarations.
     */
    private AutoParcel_ActionBarIconsThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

}
