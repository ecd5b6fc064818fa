package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

/**
 * Contains the style options used for the property inspector view.
 */
public final class InspectorStyle {
    /**
     * The preferred height in pixels of a property inspector item.
     */
    public final int itemHeight;

    /**
     * The background color of a property inspector view.
     */
    @ColorInt private final int backgroundColor;

    /**
     * The text color for the property inspector items.
     */
    @ColorInt public final int textColor;

    /**
     * The preview item height in pixels of a property inspector preview.
     */
    public final int previewItemHeight;

    /**
     * The padding in pixels for property inspector items.
     */
    public final int padding;

    /**
     * The vertical padding in pixels for property inspector items.
     */
    public final int verticalPadding;

    @NonNull
    public static InspectorStyle create(@NonNull Context context) {
        return new InspectorStyle(context);
    }

    private InspectorStyle(@NonNull Context context) {
        // Get drawing styles.
        TypedArray a = PropertyInspectorUtils.obtainInspectorStyles(context);
        // Item height falls back to the pspdf__inspector_item_height dimension when the theme does
        // not set one.
        itemHeight = a.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight, context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        // Same attribute and white fallback as BottomSheetLayout, so the inspector items match the
        // sheet.
        backgroundColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = a.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        a.recycle();

        // These values come only from dimension resources and cannot be themed.
        previewItemHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }
}
