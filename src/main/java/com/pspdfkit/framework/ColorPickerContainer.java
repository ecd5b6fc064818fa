package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Holds a one-row color picker and scrolls it sideways when its swatches do not fit.
 */
public class ColorPickerContainer extends HorizontalScrollView {

    public ColorPickerContainer(@NonNull Context context, @NonNull ColorPickerView colorPickerView) {
        super(context);
        // No scroll bar shows under the swatch row.
        setHorizontalScrollBarEnabled(false);
        // With a wrapping width the picker may grow wider than this container, which is what lets
        // it scroll.
        addView(colorPickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
