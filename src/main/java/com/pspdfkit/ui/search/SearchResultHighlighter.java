package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AnimationUtils;

import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.framework.GeometryUtils;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Marks a search view's hits on their pages in the document theme's search result values: each
 * rectangle of a hit's text (of a hit inside an annotation, the annotation's box, with the
 * annotation padding) as a rounded box, its corner radius a ratio of its height kept between the
 * minimum and maximum. The current hit is first drawn with the animation padding around it, which
 * shrinks to its usual padding. Hidden, it marks nothing (its hits are kept).
 */
final class SearchResultHighlighter extends PSPDFDrawableProvider {
    private static final long ANIMATION_DURATION = 400;

    @NonNull private final List<PSPDFSearchResult> results = new ArrayList<>();
    @Nullable private DocumentThemeConfiguration themeConfiguration;
    /** The current hit's box, kept so that its animation runs once, when it is first drawn. */
    @Nullable private SearchResultDrawable current;
    /**
     * Shown by default. The inline view hides it until its bar opens; the modular view leaves it
     * shown.
     */
    private boolean shown = true;

    void setThemeConfiguration(@NonNull DocumentThemeConfiguration themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
        notifyDrawablesChanged();
    }

    void addSearchResult(@NonNull PSPDFSearchResult result) {
        results.add(result);
        notifyDrawablesChanged();
    }

    /** Marks the hit (one of those added) as the current one. */
    void setCurrentSearchResult(@NonNull PSPDFSearchResult result) {
        // A new drawable each time restarts the animation, even when the same hit is chosen again.
        current = new SearchResultDrawable(result, true);
        notifyDrawablesChanged();
    }

    void setShown(boolean shown) {
        this.shown = shown;
        notifyDrawablesChanged();
    }

    void clearSearchResults() {
        results.clear();
        current = null;
        notifyDrawablesChanged();
    }

    @Nullable
    @Override
    public List<PSPDFDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PSPDFDocument document, @IntRange(from = 0) int pageIndex) {
        // Nothing is marked before a theme is set, or while hidden.
        if (themeConfiguration == null || !shown) {
            return null;
        }
        List<PSPDFDrawable> drawables = new ArrayList<>();
        for (PSPDFSearchResult result : results) {
            if (result.pageIndex == pageIndex) {
                // The current hit reuses its kept drawable so its animation start survives
                // redraws; the other hits get fresh drawables on each call. The match is by
                // identity, so the current hit must be the very instance that was added.
                drawables.add(current != null && current.result == result ? current : new SearchResultDrawable(result, false));
            }
        }
        return drawables;
    }

    private final class SearchResultDrawable extends PSPDFDrawable {
        @NonNull final PSPDFSearchResult result;
        private final boolean animated;
        @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final RectF rect = new RectF();
        private long animationStart = -1;

        SearchResultDrawable(@NonNull PSPDFSearchResult result, boolean animated) {
            this.result = result;
            this.animated = animated;
            // Colours are fixed when the drawable is made. Other hits pick up a new theme on the
            // next call, but the current hit does so only when it is chosen again.
            fillPaint.setColor(themeConfiguration.getSearchResultBackgroundColor());
            borderPaint.setColor(themeConfiguration.getSearchResultBorderColor());
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(themeConfiguration.getSearchResultBorderWidth());
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Padding and corner radius are read from the theme at each drawing.
            DocumentThemeConfiguration theme = themeConfiguration;
            float padding = result.annotation != null ? theme.getSearchResultAnnotationPadding() : theme.getSearchResultPadding();
            if (animated) {
                // The animation runs from the first drawing on: each drawing asks for the next.
                long now = AnimationUtils.currentAnimationTimeMillis();
                if (animationStart < 0) {
                    animationStart = now;
                }
                // For example, 200 ms in, fraction is 0.5 and half the animation padding is added.
                // From 400 ms on none is added, and no more redraws are asked for.
                float fraction = Math.min(1f, (now - animationStart) / (float) ANIMATION_DURATION);
                padding += theme.getSearchResultAnimationPadding() * (1f - fraction);
                if (fraction < 1f) {
                    invalidateSelf();
                }
            }
            // A hit in an annotation uses the annotation's box; a text hit uses its text block's
            // rectangles.
            List<RectF> rects = result.annotation != null ? Collections.singletonList(result.annotation.getBoundingBox()) : result.textBlock.pageRects;
            for (RectF pageRect : rects) {
                rect.set(pageRect);
                // Padding is applied after mapping PDF coordinates to the page, so it is in
                // page-view units.
                getPDFToPageTransformation().mapRect(rect);
                // A negative inset grows the rectangle by the padding on every side.
                rect.inset(-padding, -padding);
                // For example, with a ratio of 0.2 and a box height of 30 the radius is 6, then
                // clamped to the minimum and maximum.
                float radius = GeometryUtils.clamp(rect.height() * theme.getSearchResultCornerRadiusToHeightRatio(),
                        theme.getSearchResultMinCornerRadius(), theme.getSearchResultMaxCornerRadius());
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
                // The border is drawn only when its width is positive.
                if (theme.getSearchResultBorderWidth() > 0) {
                    canvas.drawRoundRect(rect, radius, radius, borderPaint);
                }
            }
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
            fillPaint.setAlpha(alpha);
            borderPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            borderPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
