/*
 * Builds a slider whose progress counts from 0 to max - min and adds min back to get the value, so
 * any whole-number range works, including one that starts below zero. A text view beside the
 * slider shows that value with its unit after every change. Only changes the user makes are passed
 * to the listener.
 */
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * A titled slider over a whole-number range, showing its value with the unit; moving it picks the
 * property's new value.
 */
public class SliderPickerInspectorView extends PropertyInspectorView {

    public interface SliderPickerListener {
        void onValuePicked(@NonNull SliderPickerInspectorView view, int value);
    }

    public SliderPickerInspectorView(@NonNull Context context, @NonNull String title, @NonNull final String unit, final int min, int max,
                                     int value, @Nullable final SliderPickerListener listener) {
        super(context, title);
        final TextView valueView = new TextView(context);
        valueView.setTextColor(style.textColor);
        valueView.setText(value + " " + unit);
        SeekBar slider = new SeekBar(context);
        // SeekBar progress always starts at 0, so the range is shifted down by min. For example,
        // min 10 and max 50 give progress 0..40.
        slider.setMax(max - min);
        // The starting value is set before the change listener is attached, so it triggers no
        // callback and the listener hears nothing for it.
        slider.setProgress(value - min);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The text follows every change, whether it came from code or from the user. For
                // example, with min 10, progress 15 and unit "pt", it shows "25 pt" and reports
                // 25.
                valueView.setText((min + progress) + " " + unit);
                if (fromUser && listener != null) {
                    listener.onValuePicked(SliderPickerInspectorView.this, min + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The slider is added before the value text, so it comes first in the layout's order.
        addView(slider);
        addView(valueView);
    }
}
