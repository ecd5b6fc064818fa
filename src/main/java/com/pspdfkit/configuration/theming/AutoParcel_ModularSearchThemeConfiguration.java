/*
 * Keeps the eleven colors and one list selector drawable used by the modular search view as an
 * unchanging value and carries it across an Android Parcel. The constructor fills every field
 * once, and the getters return them unchanged. equals and hashCode work over all twelve ints in
 * declaration order, and the private Parcel constructor reads them back in the same order
 * writeToParcel writes them. Adding a field therefore means changing the constructor, both parcel
 * methods, equals, hashCode and toString together.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so outside code deals only with ModularSearchThemeConfiguration.
 */
final class AutoParcel_ModularSearchThemeConfiguration extends ModularSearchThemeConfiguration {

    /**
     * All fields are plain ints fixed at construction; the ColorInt and DrawableRes marks on the
     * getters say how each is meant, but nothing here checks them.
     */
    private final int backgroundColor;
    private final int inputFieldTextColor;
    private final int inputFieldHintColor;
    private final int inputFieldBackgroundColor;
    private final int separatorColor;
    private final int listItemBackgroundColor;
    private final int listItemTitleColor;
    private final int listItemSubtitleColor;
    /**
     * The only drawable resource id among the fields, while every other field is a color.
     */
    private final int listSelector;
    private final int highlightBackgroundColor;
    private final int highlightTextColor;
    private final int highlightBorderColor;

    /**
     * The parameter order is also the parcel order, and values are stored without checks.
     */
    AutoParcel_ModularSearchThemeConfiguration(
            int backgroundColor,
            int inputFieldTextColor,
            int inputFieldHintColor,
            int inputFieldBackgroundColor,
            int separatorColor,
            int listItemBackgroundColor,
            int listItemTitleColor,
            int listItemSubtitleColor,
            int listSelector,
            int highlightBackgroundColor,
            int highlightTextColor,
            int highlightBorderColor) {
        this.backgroundColor = backgroundColor;
        this.inputFieldTextColor = inputFieldTextColor;
        this.inputFieldHintColor = inputFieldHintColor;
        this.inputFieldBackgroundColor = inputFieldBackgroundColor;
        this.separatorColor = separatorColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemTitleColor = listItemTitleColor;
        this.listItemSubtitleColor = listItemSubtitleColor;
        this.listSelector = listSelector;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.highlightTextColor = highlightTextColor;
        this.highlightBorderColor = highlightBorderColor;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    @ColorInt
    public int getInputFieldTextColor() {
        return inputFieldTextColor;
    }

    @Override
    @ColorInt
    public int getInputFieldHintColor() {
        return inputFieldHintColor;
    }

    @Override
    @ColorInt
    public int getInputFieldBackgroundColor() {
        return inputFieldBackgroundColor;
    }

    @Override
    @ColorInt
    public int getSeparatorColor() {
        return separatorColor;
    }

    @Override
    @ColorInt
    public int getListItemBackgroundColor() {
        return listItemBackgroundColor;
    }

    @Override
    @ColorInt
    public int getListItemTitleColor() {
        return listItemTitleColor;
    }

    @Override
    @ColorInt
    public int getListItemSubtitleColor() {
        return listItemSubtitleColor;
    }

    @Override
    @DrawableRes
    public int getListSelector() {
        return listSelector;
    }

    @Override
    @ColorInt
    public int getHighlightBackgroundColor() {
        return highlightBackgroundColor;
    }

    @Override
    @ColorInt
    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    @Override
    @ColorInt
    public int getHighlightBorderColor() {
        return highlightBorderColor;
    }

    /**
     * Colors print as signed decimal ints, so a half-transparent red such as 0x80FF0000 shows as
     * -2130771968.
     */
    @Override
    public String toString() {
        return "ModularSearchThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", inputFieldTextColor=" + inputFieldTextColor
                + ", inputFieldHintColor=" + inputFieldHintColor
                + ", inputFieldBackgroundColor=" + inputFieldBackgroundColor
                + ", separatorColor=" + separatorColor
                + ", listItemBackgroundColor=" + listItemBackgroundColor
                + ", listItemTitleColor=" + listItemTitleColor
                + ", listItemSubtitleColor=" + listItemSubtitleColor
                + ", listSelector=" + listSelector
                + ", highlightBackgroundColor=" + highlightBackgroundColor
                + ", highlightTextColor=" + highlightTextColor
                + ", highlightBorderColor=" + highlightBorderColor
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ModularSearchThemeConfiguration and reads its values through the getters, so
        // a different subclass with equal values compares equal, while a null o fails instanceof
        // and returns false.
        if (o instanceof ModularSearchThemeConfiguration) {
            ModularSearchThemeConfiguration that = (ModularSearchThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.inputFieldTextColor == that.getInputFieldTextColor())
                    && (this.inputFieldHintColor == that.getInputFieldHintColor())
                    && (this.inputFieldBackgroundColor == that.getInputFieldBackgroundColor())
                    && (this.separatorColor == that.getSeparatorColor())
                    && (this.listItemBackgroundColor == that.getListItemBackgroundColor())
                    && (this.listItemTitleColor == that.getListItemTitleColor())
                    && (this.listItemSubtitleColor == that.getListItemSubtitleColor())
                    && (this.listSelector == that.getListSelector())
                    && (this.highlightBackgroundColor == that.getHighlightBackgroundColor())
                    && (this.highlightTextColor == that.getHighlightTextColor())
                    && (this.highlightBorderColor == that.getHighlightBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes each field in declaration order by multiplying h by the constant and then XORing
        // in the field, with int overflow wrapping silently. Example: if backgroundColor is 5, h
        // after the first field is 1000003 ^ 5 = 1000006.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= inputFieldTextColor;
        h *= 1000003;
        h ^= inputFieldHintColor;
        h *= 1000003;
        h ^= inputFieldBackgroundColor;
        h *= 1000003;
        h ^= separatorColor;
        h *= 1000003;
        h ^= listItemBackgroundColor;
        h *= 1000003;
        h ^= listItemTitleColor;
        h *= 1000003;
        h ^= listItemSubtitleColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= highlightBackgroundColor;
        h *= 1000003;
        h ^= highlightTextColor;
        h *= 1000003;
        h ^= highlightBorderColor;
        // Covers exactly the fields equals compares, so equal instances get equal hashes.
        return h;
    }

    /**
     * Reads twelve boxed Integers in writeToParcel's order and unboxes them into the main
     * constructor. Since every value has the same type, a mismatch in order raises no error and
     * silently puts colors into the wrong fields.
     */
    private AutoParcel_ModularSearchThemeConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
                (Integer) in.readValue(CL),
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
     * Each writeValue boxes the int and writes a type tag ahead of it, and flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(inputFieldTextColor);
        dest.writeValue(inputFieldHintColor);
        dest.writeValue(inputFieldBackgroundColor);
        dest.writeValue(separatorColor);
        dest.writeValue(listItemBackgroundColor);
        dest.writeValue(listItemTitleColor);
        dest.writeValue(listItemSubtitleColor);
        dest.writeValue(listSelector);
        dest.writeValue(highlightBackgroundColor);
        dest.writeValue(highlightTextColor);
        dest.writeValue(highlightBorderColor);
    }

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public static field that Android finds by name when unparceling, and createFromParcel goes
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_ModularSearchThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_ModularSearchThemeConfiguration>() {
        @Override
        public AutoParcel_ModularSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ModularSearchThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ModularSearchThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ModularSearchThemeConfiguration[size];
        }
    };


    /**
     * Class loader for readValue. It is read only during decoding, after static initialization, so
     * its place after CREATOR does not matter.
     */
    private static final ClassLoader CL = AutoParcel_ModularSearchThemeConfiguration.class.getClassLoader();

}
