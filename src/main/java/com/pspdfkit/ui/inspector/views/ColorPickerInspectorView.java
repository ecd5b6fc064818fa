package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.pspdfkit.R;
import com.pspdfkit.framework.ColorPickerContainer;
import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * A titled row of colours; the one tapped is the property's new colour. Its button opens all the
 * colours at once (the detail picker), as its listener shows them.
 */
public class ColorPickerInspectorView extends PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    @NonNull private final Button detailButton;

    public ColorPickerInspectorView(@NonNull Context context, @NonNull String title, @NonNull int[] colors,
                                    @ColorInt int currentColor, @Nullable final ColorPickerListener listener) {
        super(context, title);
        // Always a single row, unlike the detail view, where the caller chooses.
        ColorPickerView picker = new ColorPickerView(context, colors, true);
        picker.setSelectedColor(currentColor);
        picker.setShowSelectionIndicator(true);
        // The listener is fixed at construction; with null, taps report nothing.
        picker.setOnColorPickedListener((pickerView, color) -> {
            if (listener != null) {
                // "this" is the inspector view, not the picker view.
                listener.onColorPicked(this, color);
            }
        });
        addView(new ColorPickerContainer(context, picker));
        detailButton = new Button(context);
        detailButton.setText(R.string.pspdf__more_colors);
        addView(detailButton);
    }

    /** Sets what the button that opens the detail picker does. */
    public void setOnDetailClickListener(@Nullable View.OnClickListener listener) {
        // Until a listener is set the button does nothing; null clears the listener.
        detailButton.setOnClickListener(listener);
    }
}
