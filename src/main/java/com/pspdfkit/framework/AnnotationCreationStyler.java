/*
 * Connects the property inspector to annotation creation. A creation mode is mapped to its
 * annotation type, picker views are built with starting values read from the stored preferences,
 * and each picker gets a listener bound to this styler and that type. Each listener writes the
 * picked value into the preferences manager inherited from the base class and then into the
 * creation controller. This means a choice is both remembered for the type and applied to the tool
 * in use. Listeners reach the preferences manager and the controller only through the styler they
 * hold.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import android.support.annotation.ColorInt;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;

public final class AnnotationCreationStyler extends AnnotationInspectorBase {

    /**
     * Receives every picked colour or size. Its fragment also supplies the context, preferences
     * and defaults passed to the base inspector.
     */
    @NonNull public final AnnotationCreationController controller;

    public AnnotationCreationStyler(@NonNull AnnotationCreationController controller) {
        // The fragment is read here, so the controller must already return it when the styler is
        // built.
        super(controller.getFragment().getContext(), controller.getFragment().getAnnotationPreferences(), controller.getFragment().getAnnotationDefaults());
        this.controller = controller;
    }

    public boolean supportsMode(@NonNull AnnotationCreationMode mode) {
        // A mode counts as supported when its annotation type has at least one property the base
        // inspector can show.
        return supportsAnyProperty(mode.toAnnotationType());
    }

    /** The pickers of the tool's properties (colour, thickness, text size), each as its type has it. */
    @NonNull
    public List<PropertyInspectorView> createPropertyViews(@NonNull AnnotationCreationMode mode) {
        AnnotationType type = mode.toAnnotationType();
        List<PropertyInspectorView> views = new ArrayList<>();
        // Any of the three factory calls may return null, and the loop drops those. The list
        // therefore keeps the colour, thickness, text size order but can be shorter or empty. Each
        // picker starts from the value stored in the preferences for this type.
        for (PropertyInspectorView view : new PropertyInspectorView[] {
                createColorPickerView(type, preferencesManager.getColor(type), new ColorListener(this, type)),
                createThicknessPicker(type, preferencesManager.getThickness(type), new ThicknessListener(this, type)),
                createTextSizePicker(type, preferencesManager.getTextSize(type), new TextSizeListener(this, type))}) {
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** The detail picker of the tool's colour, or null when it has none; a pick sets it, then runs {@code picked}. */
    @Nullable
    public PropertyInspectorView createColorDetailView(@NonNull AnnotationCreationMode mode, @NonNull Runnable picked) {
        AnnotationType type = mode.toAnnotationType();
        ColorDetailListener listener = new ColorDetailListener(this, type);
        // The lambda runs the detail listener first, so the colour is already stored and sent to
        // the controller when picked runs.
        return createColorDetailPickerView(type, preferencesManager.getColor(type), (view, color) -> {
            listener.onColorPicked(view, color);
            picked.run();
        });
    }

    /**
     * Listener for the inline colour picker. It stores the colour as the type's preference and
     * then applies it to the controller.
     */
    static final class ColorListener implements ColorPickerInspectorView.ColorPickerListener {

        ColorListener(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
            styler = annotationCreationStyler;
            this.annotationType = annotationType;
        }

        final AnnotationCreationStyler styler;
        final AnnotationType annotationType;

        @Override
        public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
            this.styler.preferencesManager.setColor(annotationType, color);
            this.styler.controller.setColor(color);
        }
    }

    /**
     * Listener for the thickness slider. It stores the value for the type and then passes it to
     * the controller.
     */
    static final class ThicknessListener implements SliderPickerInspectorView.SliderPickerListener {

        ThicknessListener(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
            styler = annotationCreationStyler;
            this.annotationType = annotationType;
        }

        final AnnotationCreationStyler styler;
        final AnnotationType annotationType;

        @Override
        public void onValuePicked(@NonNull SliderPickerInspectorView view, int val) {
            this.styler.preferencesManager.setThickness(annotationType, val);
            this.styler.controller.setThickness(val);
        }
    }

    /**
     * Listener for the text size slider, bound to one annotation type.
     */
    static final class TextSizeListener implements SliderPickerInspectorView.SliderPickerListener {

        TextSizeListener(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
            styler = annotationCreationStyler;
            this.annotationType = annotationType;
        }

        final AnnotationCreationStyler styler;
        final AnnotationType annotationType;

        @Override
        public void onValuePicked(@NonNull SliderPickerInspectorView view, int val) {
            // The picked value becomes the stored text size of this listener's type.
            this.styler.preferencesManager.setTextSize(annotationType, val);
            this.styler.controller.setThickness(val);
        }
    }

    /**
     * Has the same effect as ColorListener but serves the detail colour view.
     * createColorDetailView wraps it so that a follow-up action runs after each pick.
     */
    static final class ColorDetailListener implements ColorPickerInspectorDetailView.ColorPickerListener {

        ColorDetailListener(AnnotationCreationStyler annotationCreationStyler, AnnotationType annotationType) {
            styler = annotationCreationStyler;
            this.annotationType = annotationType;
        }

        final AnnotationCreationStyler styler;
        final AnnotationType annotationType;

        @Override
        public void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color) {
            this.styler.preferencesManager.setColor(annotationType, color);
            this.styler.controller.setColor(color);
        }
    }
}
