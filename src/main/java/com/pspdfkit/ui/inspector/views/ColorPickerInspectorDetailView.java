/*
 * Puts a ColorPickerView, preselected with the current colour and showing its selection indicator,
 * in an untitled inspector row and forwards each pick to the listener set later.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * All the colours at once, in rows (or in one row); the one tapped is the property's new colour.
 */
public class ColorPickerInspectorDetailView extends PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color);
    }

    /**
     * Null until set; picks made meanwhile are dropped.
     */
    @Nullable private ColorPickerListener listener;

    public ColorPickerInspectorDetailView(@NonNull Context context, @NonNull int[] colors, @ColorInt int currentColor, boolean singleRow) {
        super(context, null);
        ColorPickerView picker = new ColorPickerView(context, colors, singleRow);
        picker.setSelectedColor(currentColor);
        picker.setShowSelectionIndicator(true);
        // The lambda reads the listener field at pick time, so one set after construction still
        // gets picks, and it passes this detail view rather than the picker.
        picker.setOnColorPickedListener((pickerView, color) -> {
            if (listener != null) {
                listener.onColorPicked(this, color);
            }
        });
        addView(picker);
    }

    public void setOnColorPickedListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }
}
