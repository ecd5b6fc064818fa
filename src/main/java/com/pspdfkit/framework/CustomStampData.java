/*
 * Immutable value implementation of CustomStamp: the five stamp values are set once in the
 * constructor, compared and hashed field by field, and written to and read from a Parcel in one
 * fixed order. CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

final class CustomStampData extends CustomStamp {

    public static final Parcelable.Creator<CustomStampData> CREATOR = new Parcelable.Creator<CustomStampData>() {
        @Override
        public CustomStampData createFromParcel(Parcel in) {
            return new CustomStampData(in);
        }

        @Override
        public CustomStampData[] newArray(int size) {
            return new CustomStampData[size];
        }
    };

    /**
     * Passed to readValue when unmarshalling, so the boxed String, Float and Integer entries are
     * resolved through it.
     */
    private static final ClassLoader classLoader = CustomStampData.class.getClassLoader();

    private final String localizedSubject;

    private final String subtext;

    private final float defaultPdfWidth;

    private final float defaultPdfHeight;

    /**
     * Packed color int returned by getColor and copied to the annotation's color.
     */
    private final int colorText;

    /*package*/ CustomStampData(String localizedSubject, String subtext, float defaultPdfWidth,
                                float defaultPdfHeight, int colorText) {
        this.localizedSubject = localizedSubject;
        this.subtext = subtext;
        this.defaultPdfWidth = defaultPdfWidth;
        this.defaultPdfHeight = defaultPdfHeight;
        this.colorText = colorText;
    }

    @Nullable
    @Override
    public final String getLocalizedSubject() {
        return localizedSubject;
    }

    @Nullable
    @Override
    public final String getSubtext() {
        return subtext;
    }

    @Override
    public final float getDefaultPdfWidth() {
        return defaultPdfWidth;
    }

    @Override
    public final float getDefaultPdfHeight() {
        return defaultPdfHeight;
    }

    @ColorInt
    @Override
    public final int getColor() {
        return colorText;
    }

    @Override
    public final String toString() {
        return "CustomStampAnnotation{" +
                "localizedSubject=" + localizedSubject +
                ", subtext=" + subtext +
                ", defaultPdfWidth=" + defaultPdfWidth +
                ", defaultPdfHeight=" + defaultPdfHeight +
                ", colorText=" + colorText +
                "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any CustomStamp, not only this class, and compares through the other side's
        // getters, so another subclass holding equal values counts as equal here.
        if (o instanceof CustomStamp) {
            CustomStamp that = (CustomStamp) o;
            return ((this.localizedSubject == null) ? (that.getLocalizedSubject() == null) : this.localizedSubject.equals(that.getLocalizedSubject()))
                    && ((this.subtext == null) ? (that.getSubtext() == null) : this.subtext.equals(that.getSubtext()))
                    && (Float.floatToIntBits(this.defaultPdfWidth) == Float.floatToIntBits(that.getDefaultPdfWidth()))
                    && (Float.floatToIntBits(this.defaultPdfHeight) == Float.floatToIntBits(that.getDefaultPdfHeight()))
                    && (this.colorText == that.getColor());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each field in declaration order by multiplying by 1000003 and XOR-ing its hash,
        // with int overflow simply wrapping; null strings contribute 0 and floats their bit
        // pattern, the same values equals compares.
        int h = 1;
        h *= 1000003;
        h ^= (this.localizedSubject == null) ? 0 : this.localizedSubject.hashCode();
        h *= 1000003;
        h ^= (this.subtext == null) ? 0 : this.subtext.hashCode();
        h *= 1000003;
        h ^= Float.floatToIntBits(this.defaultPdfWidth);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.defaultPdfHeight);
        h *= 1000003;
        h ^= this.colorText;
        return h;
    }

    //region - Parcelable

    private CustomStampData(Parcel in) {
        // Reads the five values in exactly the order writeToParcel writes them; the floats and int
        // were boxed on write, so those entries are never null, while the two strings may come
        // back null.
        this((String) in.readValue(classLoader), (String) in.readValue(classLoader),
                ((Float)in.readValue(classLoader)).floatValue(),
                ((Float)in.readValue(classLoader)).floatValue(),
                ((Integer)in.readValue(classLoader)).intValue());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, which lets the strings be null; this order
        // must stay in step with the Parcel constructor.
        dest.writeValue(localizedSubject);
        dest.writeValue(subtext);
        dest.writeValue(defaultPdfWidth);
        dest.writeValue(defaultPdfHeight);
        dest.writeValue(colorText);
    }

    //endregion
}
