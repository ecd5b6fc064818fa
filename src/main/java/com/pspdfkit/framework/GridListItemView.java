/*
 * A grid item view that inflates a layout holding a label, an icon and an icon background, exposes
 * setters for each, and dims the icon while disabled.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

public final class GridListItemView extends FrameLayout {

    @NonNull private TextView labelView;
    @NonNull private ImageView iconView;
    @NonNull private View iconBackgroundView;

    public GridListItemView(final Context context) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__grid_list_item, this, true);
        labelView = (TextView) rootView.findViewById(R.id.pspdf__label);
        iconView = (ImageView) rootView.findViewById(R.id.pspdf__icon);
        iconBackgroundView = rootView.findViewById(R.id.pspdf_icon_background);

        // Full width with weight 1 gives each such item an equal share of the spare space in a
        // LinearLayout parent.
        LinearLayout.LayoutParams viewGroupLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewGroupLayoutParams.weight = 1;
        setLayoutParams(viewGroupLayoutParams);
    }

    public void setLabel(@NonNull final String label) {
        labelView.setText(label);
    }

    public void setIcon(@NonNull final Drawable icon) {
        this.iconView.setImageDrawable(icon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 255 is fully opaque and 128 about half. The alpha goes onto the drawable currently in
        // the icon view, so an icon set later through setIcon isn't dimmed by this call.
        iconView.getDrawable().setAlpha(enabled ? 255 : 128);
    }

    public void setIconBackground(@Nullable final Drawable background) {
        iconBackgroundView.setBackground(background);
    }

    /**
     * The same value is used as padding on all four sides of the icon.
     */
    public void setIconPadding(final int dpi) {
        iconView.setPadding(dpi, dpi, dpi, dpi);
    }

}
