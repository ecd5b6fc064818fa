package com.pspdfkit.configuration.annotations;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for configuring annotation editing mode. It can be used to control which annotation types can be
 * edited, if manipulating annotations by dragging or resizing is available, configure the appearance or use
 * other features.
 */
public abstract class AnnotationEditingConfiguration implements Parcelable {

    /**
     * @return {@code true} if annotations can be added and edited, {@code false} otherwise.
     */
    public abstract boolean isAnnotationEditingEnabled();

    /**
     * @return The list of {@link com.pspdfkit.annotations.AnnotationType} types that can be edited.
     */
    @NonNull
    public abstract List<AnnotationType> getEditableAnnotationTypes();

    /**
     * @return The default annotation creator name when creating new annotations.
     */
    @Nullable
    public abstract String getDefaultCreatorName();

    /**
     * @return The border color for a selected annotation.
     */
    @ColorInt
    public abstract int getSelectionBorderColor();

    /**
     * @return fill color for the handles used to scale the selected annotation.
     */
    @ColorInt
    public abstract int getSelectionScaleHandleColor();

    /**
     * Border width of a selected annotation's border.
     *
     * @return The border width of a selected annotations border.
     */
    public abstract int getSelectionBorderWidth();

    /**
     * Selection padding defines the space between the edge of the selected annotation and the frame around it.
     *
     * @return The space between the edge of the selected annotation and the frame around it.
     */
    public abstract int getSelectionPadding();

    /**
     * Selection Resize Enabled defines if you can resize an annotation after selection.
     *
     * @return {@code true} if resizing is allowed, {@code false} otherwise.
     */
    public abstract boolean getSelectionResizeEnabled();

    /**
     * @return {@code true} if guide lines are enabled, {@code false} otherwise.
     */
    public abstract boolean getGuideLinesEnabled();

    /**
     * @return the guide lines width.
     */
    @IntRange(from = 0)
    public abstract int getGuideLineWidth();

    /**
     * @return the guide lines color.
     */
    @ColorInt
    public abstract int getGuideLineColor();

    /**
     * @return the snapping distance for guide lines.
     */
    @FloatRange(from = 0.0)
    public abstract float getGuideSnapAllowance();

    /**
     * @return the length by which guide lines are extended.
     */
    @IntRange(from = 0)
    public abstract int getGuideLineIncrease();

    /**
     * Intervals for the dashed guide lines.
     * This should be an array of at least two floats (size must be even).
     *
     * @return the intervals for the dashed guide lines.
     */
    @Size(min = 2, multiple = 2)
    public abstract float[] getGuideLineIntervals();

    /**
     * @return {@code true} if the annotation inspector is enabled, {@code false} otherwise.
     */
    public abstract boolean isAnnotationInspectorEnabled();

    /**
     * Collects the settings for an immutable configuration. Defaults come from field initializers
     * and from the theme read in the constructor, so a setter only needs calling to override one
     * value.
     */
    public static class Builder {
        private boolean annotationEditingEnabled = true;
        /**
         * Starts empty rather than null because the built configuration throws on a null list; an
         * empty list is passed through as given.
         */
        @NonNull private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();

        @Nullable
        private String defaultCreatorName = null;

        @ColorInt private int selectionBorderColor;
        @ColorInt private int selectionScaleHandleColor;

        private int selectionBorderWidth;
        private int selectionPadding;

        private boolean selectionResizeEnabled = true;

        private boolean guideLinesEnabled = true;

        @IntRange(from = 0) private int guideLineWidth;

        @ColorInt private int guideLineColor;

        /**
         * Default snap distance when no setter is called. No theme attribute exists for it, so it
         * is not read in the constructor.
         */
        @FloatRange(from = 0.0) private float guideSnapAllowance = 30.0f;

        @IntRange(from = 0) private int guideLineIncrease;

        /**
         * Default dash pattern of two values. The builder shares this array and any array passed
         * to the setter without copying it, so changing it before build() changes what gets built.
         */
        @Size(min = 2) private float[] guideLineIntervals = new float[] { 5, 20 };

        private boolean annotationInspectorEnabled = true;

        /**
         * Reads selection and guide-line styling from the context's theme, falling back to the
         * library's color and dimension resources for any attribute the theme leaves unset.
         */
        public Builder(@NonNull final Context context) {
            final Resources resources = context.getResources();

            // Attributes are resolved from the pspdf__annotationSelectionStyle theme attribute
            // first, then from the pspdf__AnnotationSelection style. No AttributeSet is passed, so
            // only theme values apply.
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(null,
                            R.styleable.pspdf__AnnotationSelection,
                            R.attr.pspdf__annotationSelectionStyle,
                            R.style.pspdf__AnnotationSelection);

            selectionBorderColor = typedArray.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__borderColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
            selectionBorderWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
            selectionScaleHandleColor = typedArray.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));

            // Pixel offset truncates the dimension, while the pixel-size calls for widths round it
            // and keep a nonzero dimension at least one pixel, so a thin border never vanishes.
            selectionPadding = typedArray.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__padding, resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));

            guideLineWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_width));
            guideLineColor = typedArray.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_guide_line_color));
            // The attribute is read as an offset, but its fallback resource is read as a size. The
            // two can differ by a pixel when no theme value is set.
            guideLineIncrease = typedArray.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineIncrease,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_increase));

            // The TypedArray must be recycled once all values are read; no reads may follow this
            // call.
            typedArray.recycle();
        }

        @NonNull
        public Builder disableAnnotationEditing() {
            this.annotationEditingEnabled = false;
            return this;
        }

        @NonNull
        public Builder enableAnnotationEditing() {
            this.annotationEditingEnabled = true;
            return this;
        }

        @NonNull
        public Builder editableAnnotationTypes(@Nullable final List<AnnotationType> editableAnnotationTypes) {
            // Null is turned into a new empty list so build() never gets null. A non-null list is
            // kept by reference, not copied.
            this.editableAnnotationTypes = editableAnnotationTypes != null ? editableAnnotationTypes : new ArrayList<AnnotationType>();
            return this;
        }

        @NonNull
        public Builder defaultAnnotationCreator(@Nullable final String defaultAnnotationCreator) {
            this.defaultCreatorName = defaultAnnotationCreator;
            return this;
        }

        @NonNull
        public Builder setSelectionBorderColor(@ColorInt int selectionBorderColor) {
            this.selectionBorderColor = selectionBorderColor;
            return this;
        }

        @NonNull
        public Builder setSelectionBorderWidth(int selectionBorderWidth) {
            this.selectionBorderWidth = selectionBorderWidth;
            return this;
        }

        @NonNull
        public Builder setSelectionScaleHandleColor(@ColorInt int selectionScaleHandleColor) {
            this.selectionScaleHandleColor = selectionScaleHandleColor;
            return this;
        }

        @NonNull
        public Builder setSelectionPadding(@IntRange(from = 0) int selectionPadding) {
            this.selectionPadding = selectionPadding;
            return this;
        }

        @NonNull
        public Builder setSelectionResizeEnabled(boolean selectionResizeEnabled) {
            this.selectionResizeEnabled = selectionResizeEnabled;
            return this;
        }

        public Builder setGuideLinesEnabled(final boolean isEnabled) {
            this.guideLinesEnabled = isEnabled;
            return this;
        }

        public Builder setGuideLineWidth(@IntRange(from = 0) final int width) {
            this.guideLineWidth = width;
            return this;
        }

        public Builder setGuideLineColor(@ColorInt final int color) {
            this.guideLineColor = color;
            return this;
        }

        public Builder setGuideSnapAllowance(@FloatRange(from = 0.0) final float snapAllowance) {
            this.guideSnapAllowance = snapAllowance;
            return this;
        }

        public Builder setGuideLineIncrease(@IntRange(from = 0) final int increase) {
            this.guideLineIncrease = increase;
            return this;
        }

        /**
         * Size and evenness are only annotated, never checked. A null value passes here but makes
         * build() throw a NullPointerException.
         */
        public Builder setGuideLineIntervals(@Size(min = 2, multiple = 2) final float[] guideLineIntervals) {
            this.guideLineIntervals = guideLineIntervals;
            return this;
        }

        public Builder setAnnotationInspectorEnabled(boolean isEnabled) {
            this.annotationInspectorEnabled = isEnabled;
            return this;
        }

        /**
         * Each call creates a new instance from the current field values, so one builder can build
         * several configurations. The list and the interval array are shared with the builder, not
         * copied.
         */
        @NonNull
        public AnnotationEditingConfiguration build() {
            // Argument order must match the constructor's parameter order exactly. Several
            // neighbours share a type, so swapping two of them still compiles.
            return new AutoParcel_AnnotationEditingConfiguration(annotationEditingEnabled,
                    editableAnnotationTypes,
                    defaultCreatorName,
                    selectionBorderColor,
                    selectionScaleHandleColor,
                    selectionBorderWidth,
                    selectionPadding,
                    selectionResizeEnabled,
                    guideLinesEnabled,
                    guideLineWidth,
                    guideLineColor,
                    guideSnapAllowance,
                    guideLineIncrease,
                    guideLineIntervals,
                    annotationInspectorEnabled);
        }
    }
}
