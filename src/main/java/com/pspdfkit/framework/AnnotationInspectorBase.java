/*
 * Builds picker views for one annotation type (a colour list, a detailed colour picker, and
 * sliders for thickness and text size), with each picker's content and bounds taken from an
 * AnnotationDefaultsManager. Every create method first asks the defaults manager whether the type
 * supports the property. It then fetches the matching defaults provider and builds a view only
 * when that provider gives usable data: a non-empty colour array, or a minimum strictly below the
 * maximum. In every other case the method returns null, so callers must drop null results. The
 * constructor sets the context and managers once, and all create methods share them.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

/**
 * Holds the shared support checks and view builders that the annotation-specific factory reuses.
 */
public class AnnotationInspectorBase {

    /** A context instance for accessing resources. */
    @NonNull
    public final Context context;
    /**
     * Decides which properties each annotation type supports and supplies the per-type providers
     * that fill and bound every picker.
     */
    @NonNull
    public final AnnotationDefaultsManager defaultsManager;
    @NonNull
    final AnnotationPreferencesManager preferencesManager;

    public AnnotationInspectorBase(@NonNull final Context context, @NonNull final AnnotationPreferencesManager preferencesManager, @NonNull final AnnotationDefaultsManager defaultsManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
        this.defaultsManager = defaultsManager;
    }

    /**
     * Walks every AnnotationProperty value and returns at the first one the defaults manager
     * supports, so the type needs only one supported property; false means none were supported.
     */
    protected final boolean supportsAnyProperty(@NonNull final AnnotationType type) {
        AnnotationProperty[] values;
        for (int length = (values = AnnotationProperty.values()).length, i = 0; i < length; ++i) {
            if (this.defaultsManager.supportsAnnotationProperty(type, values[i])) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public final PropertyInspectorView createColorPickerView(@NonNull final AnnotationType annotationType, @ColorInt final int currentColor, @Nullable final ColorPickerInspectorView.ColorPickerListener colorPickedListener) {
        // An unsupported colour property stops here, before any provider lookup, so such a type
        // gets null rather than an empty picker.
        if (!this.defaultsManager.supportsAnnotationProperty(annotationType, AnnotationProperty.COLOR)) {
            return null;
        }
        final AnnotationDefaultsColorProvider annotationDefaultsProvider = this.defaultsManager.getAnnotationDefaultsProvider(annotationType, AnnotationDefaultsColorProvider.class);
        // A missing provider, or one whose colour array is null or empty, also yields null instead
        // of a picker with nothing to choose.
        if (annotationDefaultsProvider != null && hasAvailableColors(annotationDefaultsProvider)) {
            final ColorPickerInspectorView view = new ColorPickerInspectorView(this.context,
            this.context.getString(R.string.pspdf__edit_menu_color), annotationDefaultsProvider.getAvailableColors(), currentColor, colorPickedListener);
            // Uses the same view id that the detail picker below sets, so both colour pickers are
            // found under one id.
            view.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return view;
        }
        return null;
    }

    @Nullable
    public final PropertyInspectorView createColorDetailPickerView(@NonNull final AnnotationType annotationType, @ColorInt final int currentColor, @NonNull final ColorPickerInspectorDetailView.ColorPickerListener colorPickedListener) {
        if (!this.defaultsManager.supportsAnnotationProperty(annotationType, AnnotationProperty.COLOR)) {
            return null;
        }
        final AnnotationDefaultsColorProvider annotationDefaultsProvider = this.defaultsManager.getAnnotationDefaultsProvider(annotationType, AnnotationDefaultsColorProvider.class);
        if (annotationDefaultsProvider != null && hasAvailableColors(annotationDefaultsProvider)) {
            // The detail view gets its listener through a setter rather than the constructor, and
            // it takes no title string.
            final ColorPickerInspectorDetailView view = new ColorPickerInspectorDetailView(this.context, annotationDefaultsProvider.getAvailableColors(), currentColor, false);
            view.setOnColorPickedListener(colorPickedListener);
            view.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
            return view;
        }
        return null;
    }

    @Nullable
    public final PropertyInspectorView createThicknessPicker(@NonNull final AnnotationType annotationType, @FloatRange(from = 1.0) final float currentThickness, @Nullable final SliderPickerInspectorView.SliderPickerListener sliderPickerListener) {
        if (!this.defaultsManager.supportsAnnotationProperty(annotationType, AnnotationProperty.THICKNESS)) {
            return null;
        }
        final AnnotationDefaultsThicknessProvider annotationDefaultsProvider = this.defaultsManager.getAnnotationDefaultsProvider(annotationType, AnnotationDefaultsThicknessProvider.class);
        // The negated test builds a slider only when the minimum is strictly below the maximum;
        // for example, min 1 and max 40 pass, while min 5 and max 5 return null.
        if (annotationDefaultsProvider != null && !(annotationDefaultsProvider.getMinThickness() >= annotationDefaultsProvider.getMaxThickness())) {
            // The bounds and current value are truncated to int for the slider, so min 1.5, max
            // 40.9 and current 3.7 give a range of 1 to 40 positioned at 3.
            final SliderPickerInspectorView view = new SliderPickerInspectorView(this.context, this.context.getString(R.string.pspdf__picker_thickness), this.context.getString(R.string.pspdf__unit_pt), (int)annotationDefaultsProvider.getMinThickness(), (int)annotationDefaultsProvider.getMaxThickness(), (int)currentThickness, sliderPickerListener);
            view.setId(R.id.pspdf__annotation_inspector_view_thickness_picker);
            return view;
        }
        return null;
    }

    @Nullable
    public final PropertyInspectorView createTextSizePicker(@NonNull final AnnotationType annotationType, @FloatRange(from = 1.0) final float textSize, @Nullable final SliderPickerInspectorView.SliderPickerListener sliderPickerListener) {
        if (!this.defaultsManager.supportsAnnotationProperty(annotationType, AnnotationProperty.TEXT_SIZE)) {
            return null;
        }
        final AnnotationDefaultsTextSizeProvider annotationDefaultsProvider = this.defaultsManager.getAnnotationDefaultsProvider(annotationType, AnnotationDefaultsTextSizeProvider.class);
        // Follows the same rule as the thickness check, so equal or inverted text-size bounds
        // produce no slider.
        if (annotationDefaultsProvider != null && !(annotationDefaultsProvider.getMinTextSize() >= annotationDefaultsProvider.getMaxTextSize())) {
            // Truncates the text-size bounds and current size to whole points in the same way as
            // the thickness slider.
            final SliderPickerInspectorView view = new SliderPickerInspectorView(this.context, this.context.getString(R.string.pspdf__size), this.context.getString(R.string.pspdf__unit_pt), (int)annotationDefaultsProvider.getMinTextSize(), (int)annotationDefaultsProvider.getMaxTextSize(), (int)textSize, sliderPickerListener);
            view.setId(R.id.pspdf__annotation_inspector_view_text_size_picker);
            return view;
        }
        return null;
    }

    /**
     * Checks for null before reading the length, so a provider that returns no array counts as
     * having no colours instead of throwing.
     */
    private static boolean hasAvailableColors(@NonNull final AnnotationDefaultsColorProvider colorPickerProvider) {
        return colorPickerProvider.getAvailableColors() != null && colorPickerProvider.getAvailableColors().length > 0;
    }
}
