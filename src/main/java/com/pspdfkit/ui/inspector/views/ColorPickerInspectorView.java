package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.ColorPickerContainer;
import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * A titled row of colours; the one tapped is the property's new colour.
 */
public class ColorPickerInspectorView extends PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    public ColorPickerInspectorView(@NonNull Context context, @NonNull String title, @NonNull int[] colors,
                                    @ColorInt int currentColor, @Nullable final ColorPickerListener listener) {
        super(context, title);
        ColorPickerView picker = new ColorPickerView(context, colors, true);
        picker.setSelectedColor(currentColor);
        picker.setShowSelectionIndicator(true);
        picker.setOnColorPickedListener((pickerView, color) -> {
            if (listener != null) {
                listener.onColorPicked(this, color);
            }
        });
        addView(new ColorPickerContainer(context, picker));
    }
}
