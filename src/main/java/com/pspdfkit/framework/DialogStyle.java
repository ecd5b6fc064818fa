/*
 * Holds the colors and pixel sizes that an EditorDialog title bar reads through the TitleBarStyle
 * getters. The create factory fills every field from the context's theme and dimension resources.
 * The public no-argument constructor leaves all values at zero for callers to assign through the
 * public fields, which the getters return unchanged.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

public class DialogStyle implements EditorDialog.TitleBarStyle {
    @ColorInt
    public int primaryColor;
    @ColorInt
    public int accentColor;
    @ColorInt
    public int highlightColor;

    public int titleTextSize;
    public int titleHeight;
    public int titlePadding;
    public int cornerRadius;

    @NonNull
    public static DialogStyle create(@NonNull Context context) {
        return new DialogStyle(context);
    }

    /**
     * Leaves every color and size at 0, so each public field must be set before this style is
     * handed to a title bar.
     */
    public DialogStyle() {
    }

    @SuppressWarnings("deprecation")
    private DialogStyle(@NonNull Context context) {
        // The primary color comes from the theme's colorPrimary attribute through the fallback
        // helper, with pspdf__color passed as the fallback; the sizes below are resolved to whole
        // pixels by getDimensionPixelSize.
        this.primaryColor = ViewUtils.getThemeColorWithFallback(context, R.attr.colorPrimary, R.color.pspdf__color);
        this.accentColor = Color.WHITE;
        this.highlightColor = Color.WHITE;
        this.titleHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_height);
        this.titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_text_size);
        this.titlePadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_padding);
        this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_corner_radius);
    }

    @ColorInt
    @Override
    public final int getPrimaryColor() {
        return primaryColor;
    }

    @ColorInt
    @Override
    public final int getAccentColor() {
        return accentColor;
    }

    @ColorInt
    @Override
    public final int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public final int getTitleTextSize() {
        return titleTextSize;
    }

    @Override
    public final int getTitleHeight() {
        return titleHeight;
    }

    @Override
    public final int getTitlePadding() {
        return titlePadding;
    }

    @Override
    public final int getCornerRadius() {
        return cornerRadius;
    }
}
