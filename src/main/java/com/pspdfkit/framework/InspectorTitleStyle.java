/*
 * Fills the inherited dialog style fields for the inspector title bar: the three colors come from
 * the themed inspector attributes with fallbacks, and the sizes come from fixed dimension
 * resources.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Contains the style options used for the property inspector view title bar.
 */
public final class InspectorTitleStyle extends DialogStyle {

    public InspectorTitleStyle(@NonNull Context context) {
        // Get drawing styles.
        TypedArray a = PropertyInspectorUtils.obtainInspectorStyles(context);
        primaryColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleBackground, ContextCompat.getColor(context, R.color.pspdf__color_dark));
        // The fallback text color is derived from primaryColor, so primaryColor must be read on
        // the line before.
        accentColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleTextColor, ColorUtils.getTextColor(context, primaryColor));
        highlightColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__titleIconsColor, Color.WHITE);
        // Recycled only after all three colors are read; the sizes below come from resources and
        // no theme attribute overrides them.
        a.recycle();

        titleHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_title_height);
        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_text_size);
        // Uses the same padding dimension as the padding field of InspectorStyle.
        titlePadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius);
    }
}
