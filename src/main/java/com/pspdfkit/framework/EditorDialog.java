package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/** The title bar of the editor dialogs: a back button and the title, in the colours of its style. */
public class EditorDialog extends LinearLayout {

    /** Colours and sizes of the title bar. */
    public interface TitleBarStyle {
        int getPrimaryColor();

        int getAccentColor();

        int getHighlightColor();

        int getTitleTextSize();

        int getTitleHeight();

        int getTitlePadding();

        int getCornerRadius();
    }

    @NonNull private final TitleBarStyle style;
    @NonNull private final ImageButton backButton;
    @NonNull private final TextView titleView;

    public EditorDialog(@NonNull Context context, @NonNull TitleBarStyle style) {
        super(context);
        this.style = style;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(style.getTitlePadding(), 0, style.getTitlePadding(), 0);

        backButton = new ImageButton(context);
        backButton.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.pspdf__ic_chevron_left_white, style.getAccentColor()));
        backButton.setBackgroundColor(0);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(style.getAccentColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleTextSize());
        titleView.setSingleLine();
        titleView.setPadding(style.getTitlePadding(), 0, 0, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        setRoundedCornersRadius(style.getCornerRadius());
        setTopInset(0);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @NonNull
    public View getBackButton() {
        return backButton;
    }

    public void setBackButtonOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** Shows or hides the back button; with animation it fades. */
    public void setBackButtonVisible(boolean visible, boolean animated) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
        if (animated) {
            backButton.setAlpha(visible ? 0f : 1f);
            backButton.animate().alpha(visible ? 1f : 0f);
        }
    }

    /** Room above the title for the status bar, when the dialog fills the screen. */
    public void setTopInset(int topInset) {
        setPadding(getPaddingLeft(), topInset, getPaddingRight(), 0);
        setMinimumHeight(style.getTitleHeight() + topInset);
    }

    /** Rounds the top corners of the bar's background. */
    public void setRoundedCornersRadius(float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getPrimaryColor());
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        ViewUtils.setBackgroundCompat(this, background);
    }
}
