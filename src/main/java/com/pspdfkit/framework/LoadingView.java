/*
 * Fills the space offered by its parent while content is loading. It inflates a layout with a
 * progress bar, which it hides, keeps, or gives a different indeterminate drawable. It also paints
 * the background with a configured color, optionally inverted.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;

public final class LoadingView extends LinearLayout {

    private ProgressBar progressBar;

    public LoadingView(Context context, @DrawableRes @Nullable Integer progressDrawable, int backgroundColor, boolean invertColors, boolean isGrayscale) {
        super(context);
        setGravity(Gravity.CENTER);

        View container = LinearLayout.inflate(getContext(), R.layout.pspdf__loading_view, this);
        progressBar = (ProgressBar) container.findViewById(R.id.pspdf__loading_progress_bar);

        // A null drawable hides the spinner entirely. The configured default keeps the drawable
        // the inflated layout already has.
        if (progressDrawable == null) {
            progressBar.setVisibility(GONE);
        } else if (!progressDrawable.equals(PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            progressBar.setIndeterminateDrawable(AppCompatDrawableManager.get().getDrawable(getContext(), progressDrawable));
        }

        Paint paint = new Paint();
        // XOR with 0xFFFFFF flips the RGB bits and keeps alpha. For example, opaque white
        // 0xFFFFFFFF becomes opaque black 0xFF000000.
        paint.setColor(invertColors ? backgroundColor ^ 0xFFFFFF : backgroundColor);

        if (isGrayscale) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(filter);
        }

        setBackgroundColor(paint.getColor());
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever their mode, so even under an AT_MOST spec the view claims
        // the whole maximum offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
