/*
 * Builds one grid cell in code: a centred vertical column of a padded frame over a label, the
 * frame stacking the thumbnail, a full-size overlay and a check mark in its top-end corner.
 * setHighlighted colours the frame's padding band and setActivated tints the thumbnail. The static
 * setAnimatedVisibility fades any view in and out, such as the public check mark or overlay.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of the thumbnail grid: the page's thumbnail with its label below. The page shown in the
 * viewer is highlighted by a frame; while pages are being selected a check mark shows, and a
 * selected (activated) page is tinted.
 */
public final class HighlightableThumbnailView extends LinearLayout {
    /**
     * Opaque frame background. Only the 4dp padding band between the frame's edge and the
     * thumbnail shows it, because the thumbnail sits inside that padding.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF2196F3;

    @NonNull private final FrameLayout frame;
    @NonNull private final ImageView thumbnailView;
    @NonNull private final TextView labelView;
    /** The check mark shown while pages are being selected. */
    @NonNull public final ImageView checkView;
    /** Shown over the thumbnail while pages are not being selected. */
    @NonNull public final View overlay;

    public HighlightableThumbnailView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);

        frame = new FrameLayout(context);
        frame.setPadding(padding, padding, padding, padding);
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(thumbnailView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Added after the thumbnail so it draws above it, and stretched to fill the frame inside
        // its padding.
        overlay = new View(context);
        frame.addView(overlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkView = new ImageView(context);
        checkView.setImageResource(com.pspdfkit.R.drawable.pspdf__note_icon_check);
        // Starts gone and fully transparent, the state setAnimatedVisibility leaves after a
        // fade-out, so the first fade-in starts from alpha 0.
        checkView.setVisibility(GONE);
        checkView.setAlpha(0f);
        frame.addView(checkView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fades the view in or out (it is gone once faded out). */
    public static void setAnimatedVisibility(@NonNull final View view, final boolean visible) {
        // Made visible before the animation starts, otherwise a fade-in would run on a view that
        // is not drawn.
        if (visible) {
            view.setVisibility(VISIBLE);
        }
        view.animate().alpha(visible ? 1f : 0f).setDuration(150L).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs when the 150 ms fade ends. After a fade-out this takes the view out of
                // layout; after a fade-in it only confirms VISIBLE.
                view.setVisibility(visible ? VISIBLE : GONE);
            }
        }).start();
    }

    public void setItemLabelText(@Nullable String text) {
        labelView.setText(text);
    }

    public void setItemLabelStyle(@StyleRes int styleRes) {
        // A style resource of 0 means none is given, so the label keeps its current appearance.
        if (styleRes != 0) {
            labelView.setTextAppearance(styleRes);
        }
    }

    public void setItemLabelBackground(@DrawableRes int drawableRes) {
        labelView.setBackgroundResource(drawableRes);
    }

    public void setHighlighted(boolean highlighted) {
        frame.setBackgroundColor(highlighted ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
    }

    @NonNull
    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setThumbnailDrawable(@Nullable Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    @Nullable
    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Same RGB as HIGHLIGHT_COLOR at alpha 0x55 (85 of 255). SRC_ATOP lays it only over the
        // drawable's own pixels, and a transparent filter leaves the image unchanged.
        thumbnailView.setColorFilter(activated ? 0x552196F3 : Color.TRANSPARENT, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }
}
