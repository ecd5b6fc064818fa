/*
 * Immutable value object behind AnnotationEditingConfiguration: Builder.build() passes every
 * setting into the main constructor, and each getter returns its stored field. equals, hashCode
 * and toString cover all fields. The same field order is shared by the constructor parameters,
 * writeToParcel and the Parcel constructor, so a Parcel written by one instance is read back into
 * an equal one through CREATOR. Adding a field means updating the constructor, both parcel paths,
 * equals, hashCode and toString together.
 */
package com.pspdfkit.configuration.annotations;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.pspdfkit.annotations.AnnotationType;

import java.util.Arrays;
import java.util.List;

final class AutoParcel_AnnotationEditingConfiguration extends AnnotationEditingConfiguration {
    private final boolean annotationEditingEnabled;
    /**
     * The list reference is stored and returned as is. Later changes to the list the caller passed
     * in show up in this object, its equality and its hash.
     */
    private final List<AnnotationType> editableAnnotationTypes;
    private final String defaultCreatorName;
    private final int selectionBorderColor;
    private final int selectionScaleHandleColor;
    private final int selectionBorderWidth;
    private final int selectionPadding;
    private final boolean selectionResizeEnabled;
    private final boolean guideLinesEnabled;
    private final int guideLineWidth;
    private final int guideLineColor;
    private final float guideSnapAllowance;
    private final int guideLineIncrease;
    /**
     * The array reference is stored as passed; only getGuideLineIntervals hands out copies.
     */
    private final float[] guideLineIntervals;
    private final boolean annotationInspectorEnabled;

    /**
     * Only the list and the interval array are checked for null here. defaultCreatorName may be
     * null, and the primitives need no check.
     */
    AutoParcel_AnnotationEditingConfiguration(
            boolean annotationEditingEnabled,
            List<AnnotationType> editableAnnotationTypes,
            String defaultCreatorName,
            int selectionBorderColor,
            int selectionScaleHandleColor,
            int selectionBorderWidth,
            int selectionPadding,
            boolean selectionResizeEnabled,
            boolean guideLinesEnabled,
            int guideLineWidth,
            int guideLineColor,
            float guideSnapAllowance,
            int guideLineIncrease,
            float[] guideLineIntervals,
            boolean annotationInspectorEnabled) {
        this.annotationEditingEnabled = annotationEditingEnabled;
        // Builder.editableAnnotationTypes swaps a null list for an empty one. This check therefore
        // guards direct calls and the Parcel path, where a null written value reads back as null.
        if (editableAnnotationTypes == null) {
            throw new NullPointerException("Null editableAnnotationTypes");
        }
        this.editableAnnotationTypes = editableAnnotationTypes;
        this.defaultCreatorName = defaultCreatorName;
        this.selectionBorderColor = selectionBorderColor;
        this.selectionScaleHandleColor = selectionScaleHandleColor;
        this.selectionBorderWidth = selectionBorderWidth;
        this.selectionPadding = selectionPadding;
        this.selectionResizeEnabled = selectionResizeEnabled;
        this.guideLinesEnabled = guideLinesEnabled;
        this.guideLineWidth = guideLineWidth;
        this.guideLineColor = guideLineColor;
        this.guideSnapAllowance = guideSnapAllowance;
        this.guideLineIncrease = guideLineIncrease;
        // The Builder starts with {5, 20}, but setGuideLineIntervals(null) is stored unchecked, so
        // build() fails here with this message.
        if (guideLineIntervals == null) {
            throw new NullPointerException("Null guideLineIntervals");
        }
        this.guideLineIntervals = guideLineIntervals;
        this.annotationInspectorEnabled = annotationInspectorEnabled;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    @NonNull
    @Override
    public List<AnnotationType> getEditableAnnotationTypes() {
        return editableAnnotationTypes;
    }

    @Nullable
    @Override
    public String getDefaultCreatorName() {
        return defaultCreatorName;
    }

    @ColorInt
    @Override
    public int getSelectionBorderColor() {
        return selectionBorderColor;
    }

    @ColorInt
    @Override
    public int getSelectionScaleHandleColor() {
        return selectionScaleHandleColor;
    }

    @Override
    public int getSelectionBorderWidth() {
        return selectionBorderWidth;
    }

    @Override
    public int getSelectionPadding() {
        return selectionPadding;
    }

    @Override
    public boolean getSelectionResizeEnabled() {
        return selectionResizeEnabled;
    }

    @Override
    public boolean getGuideLinesEnabled() {
        return guideLinesEnabled;
    }

    @IntRange(from = 0L)
    @Override
    public int getGuideLineWidth() {
        return guideLineWidth;
    }

    @ColorInt
    @Override
    public int getGuideLineColor() {
        return guideLineColor;
    }

    @FloatRange(from = 0.0)
    @Override
    public float getGuideSnapAllowance() {
        return guideSnapAllowance;
    }

    @IntRange(from = 0L)
    @Override
    public int getGuideLineIncrease() {
        return guideLineIncrease;
    }

    @Size(min = 2L, multiple = 2L)
    @SuppressWarnings("mutable")
    @Override
    public float[] getGuideLineIntervals() {
        // Each call returns a fresh copy so callers cannot change the stored intervals. equals
        // avoids this allocation when comparing two instances of this class.
        return guideLineIntervals.clone();
    }

    @Override
    public boolean isAnnotationInspectorEnabled() {
        return annotationInspectorEnabled;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the interval values, such as [5.0, 20.0], rather than the array's
        // identity.
        return "AnnotationEditingConfiguration{"
                + "annotationEditingEnabled=" + annotationEditingEnabled + ", "
                + "editableAnnotationTypes=" + editableAnnotationTypes + ", "
                + "defaultCreatorName=" + defaultCreatorName + ", "
                + "selectionBorderColor=" + selectionBorderColor + ", "
                + "selectionScaleHandleColor=" + selectionScaleHandleColor + ", "
                + "selectionBorderWidth=" + selectionBorderWidth + ", "
                + "selectionPadding=" + selectionPadding + ", "
                + "selectionResizeEnabled=" + selectionResizeEnabled + ", "
                + "guideLinesEnabled=" + guideLinesEnabled + ", "
                + "guideLineWidth=" + guideLineWidth + ", "
                + "guideLineColor=" + guideLineColor + ", "
                + "guideSnapAllowance=" + guideSnapAllowance + ", "
                + "guideLineIncrease=" + guideLineIncrease + ", "
                + "guideLineIntervals=" + Arrays.toString(guideLineIntervals) + ", "
                + "annotationInspectorEnabled=" + annotationInspectorEnabled
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any AnnotationEditingConfiguration is accepted, not only this class. The other side is
        // read through its getters, so a different subclass with the same values compares equal.
        if (o instanceof AnnotationEditingConfiguration) {
            AnnotationEditingConfiguration that = (AnnotationEditingConfiguration) o;
            // The float is compared through floatToIntBits, as hashCode does. NaN therefore equals
            // NaN, and 0.0 differs from -0.0. Intervals are compared by content with
            // Arrays.equals. Another instance of this class is read by field to skip the clone.
            return (this.annotationEditingEnabled == that.isAnnotationEditingEnabled())
                    && (this.editableAnnotationTypes.equals(that.getEditableAnnotationTypes()))
                    && ((this.defaultCreatorName == null) ? (that.getDefaultCreatorName() == null) : this.defaultCreatorName.equals(that.getDefaultCreatorName()))
                    && (this.selectionBorderColor == that.getSelectionBorderColor())
                    && (this.selectionScaleHandleColor == that.getSelectionScaleHandleColor())
                    && (this.selectionBorderWidth == that.getSelectionBorderWidth())
                    && (this.selectionPadding == that.getSelectionPadding())
                    && (this.selectionResizeEnabled == that.getSelectionResizeEnabled())
                    && (this.guideLinesEnabled == that.getGuideLinesEnabled())
                    && (this.guideLineWidth == that.getGuideLineWidth())
                    && (this.guideLineColor == that.getGuideLineColor())
                    && (Float.floatToIntBits(this.guideSnapAllowance) == Float.floatToIntBits(that.getGuideSnapAllowance()))
                    && (this.guideLineIncrease == that.getGuideLineIncrease())
                    && (Arrays.equals(this.guideLineIntervals, (that instanceof AutoParcel_AnnotationEditingConfiguration) ? ((AutoParcel_AnnotationEditingConfiguration) that).guideLineIntervals : that.getGuideLineIntervals()))
                    && (this.annotationInspectorEnabled == that.isAnnotationInspectorEnabled());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in the same order as the constructor: multiply by 1000003, then XOR
        // in the field's hash. Booleans give 1231 or 1237, the values Boolean.hashCode uses, and a
        // null creator name gives 0. Example: with editing enabled, 1 * 1000003 = 1000003, and
        // 1000003 ^ 1231 = 1001100. Later multiplications overflow and wrap as int arithmetic
        // does.
        int h = 1;
        h *= 1000003;
        h ^= (annotationEditingEnabled) ? 1231 : 1237;
        h *= 1000003;
        h ^= editableAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= (defaultCreatorName == null) ? 0 : defaultCreatorName.hashCode();
        h *= 1000003;
        h ^= selectionBorderColor;
        h *= 1000003;
        h ^= selectionScaleHandleColor;
        h *= 1000003;
        h ^= selectionBorderWidth;
        h *= 1000003;
        h ^= selectionPadding;
        h *= 1000003;
        h ^= (selectionResizeEnabled) ? 1231 : 1237;
        h *= 1000003;
        h ^= (guideLinesEnabled) ? 1231 : 1237;
        h *= 1000003;
        h ^= guideLineWidth;
        h *= 1000003;
        h ^= guideLineColor;
        h *= 1000003;
        h ^= Float.floatToIntBits(guideSnapAllowance);
        h *= 1000003;
        h ^= guideLineIncrease;
        h *= 1000003;
        h ^= Arrays.hashCode(guideLineIntervals);
        h *= 1000003;
        h ^= (annotationInspectorEnabled) ? 1231 : 1237;
        return h;
    }

    /**
     * Android's Parcel machinery reads this static field to rebuild instances and to allocate
     * typed arrays of them.
     */
    public static final Creator<AutoParcel_AnnotationEditingConfiguration> CREATOR = new Creator<AutoParcel_AnnotationEditingConfiguration>() {
        @Override
        public AutoParcel_AnnotationEditingConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_AnnotationEditingConfiguration(in);
        }

        @Override
        public AutoParcel_AnnotationEditingConfiguration[] newArray(int size) {
            return new AutoParcel_AnnotationEditingConfiguration[size];
        }
    };

    /**
     * Passed to every readValue call so that values written with writeValue can have their classes
     * resolved when read back.
     */
    private static final java.lang.ClassLoader classLoader = AutoParcel_AnnotationEditingConfiguration.class.getClassLoader();

    /**
     * Reads must follow the writeToParcel order exactly, because each value is cast to the type
     * expected at its position. Every primitive was written boxed and non-null, so unboxing does
     * not meet null. The list cast is unchecked: element types are not verified while reading.
     */
    @SuppressWarnings("unchecked")
    private AutoParcel_AnnotationEditingConfiguration(Parcel in) {
        this(
                ((java.lang.Boolean) in.readValue(classLoader)).booleanValue(),
                (java.util.List<com.pspdfkit.annotations.AnnotationType>) in.readValue(classLoader),
                (java.lang.String) in.readValue(classLoader),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Boolean) in.readValue(classLoader)).booleanValue(),
                ((java.lang.Boolean) in.readValue(classLoader)).booleanValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                ((java.lang.Float) in.readValue(classLoader)).floatValue(),
                ((java.lang.Integer) in.readValue(classLoader)).intValue(),
                (float[]) in.readValue(classLoader),
                ((java.lang.Boolean) in.readValue(classLoader)).booleanValue());
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents include no file descriptors.
        return 0;
    }

    /**
     * writeValue writes a type tag before each boxed value, which is what lets the Parcel
     * constructor read them back with readValue. The order here is the contract with that
     * constructor: reordering one side only makes reads cast values to the wrong type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(annotationEditingEnabled);
        dest.writeValue(editableAnnotationTypes);
        dest.writeValue(defaultCreatorName);
        dest.writeValue(selectionBorderColor);
        dest.writeValue(selectionScaleHandleColor);
        dest.writeValue(selectionBorderWidth);
        dest.writeValue(selectionPadding);
        dest.writeValue(selectionResizeEnabled);
        dest.writeValue(guideLinesEnabled);
        dest.writeValue(guideLineWidth);
        dest.writeValue(guideLineColor);
        dest.writeValue(guideSnapAllowance);
        dest.writeValue(guideLineIncrease);
        dest.writeValue(guideLineIntervals);
        dest.writeValue(annotationInspectorEnabled);
    }

}
