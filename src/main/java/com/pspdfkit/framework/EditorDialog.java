/*
 * Builds a horizontal title bar from a TitleBarStyle: a tinted back button at the left, then a
 * title that fills the rest of the width, over a primary-colour background whose top corners are
 * rounded. The style is kept after construction so that setTopInset and setRoundedCornersRadius
 * can later recompute the minimum height and the background from it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * The title bar of the editor dialogs and the property inspector: a back button and a title on the
 * style's primary colour, with rounded top corners.
 */
public class EditorDialog extends LinearLayout {

    /** Colours and sizes of the title bar. */
    public interface TitleBarStyle {
        @ColorInt int getPrimaryColor();
        @ColorInt int getAccentColor();
        @ColorInt int getHighlightColor();
        int getTitleTextSize();
        int getTitleHeight();
        int getTitlePadding();
        int getCornerRadius();
    }

    @NonNull private final TitleBarStyle style;
    @NonNull private final ImageButton backButton;
    @NonNull private final TextView title;

    public EditorDialog(@NonNull Context context, @NonNull TitleBarStyle style) {
        super(context);
        this.style = style;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(style.getTitleHeight());
        // Only the sides get padding from the style; the top stays 0 until setTopInset adds room.
        setPadding(style.getTitlePadding(), 0, style.getTitlePadding(), 0);
        backButton = new ImageButton(context);
        backButton.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.pspdf__ic_arrow_back, style.getHighlightColor()));
        // Clearing the button's default background leaves only the tinted arrow showing on the
        // bar's colour.
        backButton.setBackground(null);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(style.getAccentColor());
        // The size is applied in pixels, so getTitleTextSize must return pixels, not scaled units.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleTextSize());
        // A width of 0 with weight 1 gives the title all the width the back button leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // This reads the style field, so it has to stay after the assignment at the top of the
        // constructor.
        setRoundedCornersRadius(style.getCornerRadius());
    }

    public void setTitle(@NonNull String text) {
        title.setText(text);
    }

    public void setTitle(@StringRes int text) {
        title.setText(text);
    }

    @NonNull
    public View getBackButton() {
        return backButton;
    }

    public void setBackButtonOnClickListener(@NonNull OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** Shows or hides the back button, fading it when animated. */
    public void setBackButtonVisible(boolean visible, boolean animated) {
        // Cancelling first stops an earlier fade's end action from overriding the state set here.
        backButton.animate().cancel();
        if (animated) {
            // The button is made visible before fading so that a fade-in starting from GONE can be
            // seen; the end action hides it only when fading out.
            backButton.setVisibility(VISIBLE);
            backButton.animate().alpha(visible ? 1f : 0f).withEndAction(() -> backButton.setVisibility(visible ? VISIBLE : GONE));
        } else {
            // An animated hide leaves alpha at 0, so it is reset here or a plain show would stay
            // invisible.
            backButton.setAlpha(1f);
            backButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Room above the title for the status bar, when the dialog is drawn under it. */
    public void setTopInset(int topInset) {
        setPadding(getPaddingLeft(), topInset, getPaddingRight(), getPaddingBottom());
        // For a title height of 56 px and an inset of 24 px the minimum becomes 80 px, so the bar
        // keeps its full height below the inset.
        setMinimumHeight(style.getTitleHeight() + topInset);
    }

    public void setRoundedCornersRadius(float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getPrimaryColor());
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        background.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        setBackground(background);
    }
}
