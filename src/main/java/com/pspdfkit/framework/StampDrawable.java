/*
 * Renders a text-based stamp annotation as a Drawable. The constructor sorts the stamp into one of
 * four categories by its subject and subtext, and converts fixed dp sizes to pixels.
 * onBoundsChange then builds the paths, paints and text rectangles for the new bounds, and draw
 * only paints what was prepared. Accepted and rejected stamps become a checkmark or cross shape
 * with no text, workflow stamps get a ribbon outline with the text moved right, and all others get
 * a rounded box with a title and an optional subtext below it. Until bounds with a positive size
 * arrive, draw paints nothing.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.pspdfkit.annotations.StampAnnotation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StampDrawable extends Drawable {
    /**
     * Integer constants rather than an enum; values() returns a copy, so callers cannot change the
     * shared array.
     */
    static final class StampCategory {
        public static final int accepted = 1;
        public static final int rejected = 2;
        public static final int workflow = 3;
        public static final int text = 4;
        private static final int[] categoryValues = new int[] { accepted, rejected, workflow, text };

        public static int[] values() {
            return categoryValues.clone();
        }

        protected StampCategory() {
        }
    }

    /**
     * Stamp types that get the ribbon shape and right-shifted text.
     */
    private static final Set<StampType> workflowKinds = new HashSet<>(Arrays.asList(StampType.INITIAL_HERE, StampType.SIGN_HERE, StampType.WITNESS));
    /**
     * Fallback color per stamp type, used only when the annotation has no color of its own;
     * unlisted types get the default in resolveColor.
     */
    private static final Map<StampType, Integer> colorByKind = new HashMap<>();

    static {
        colorByKind.put(StampType.APPROVED, 0xff35581a);
        colorByKind.put(StampType.COMPLETED, 0xff35581a);
        colorByKind.put(StampType.FINAL, 0xff35581a);
        colorByKind.put(StampType.VOID, 0xff7a000e);
        colorByKind.put(StampType.NOT_APPROVED, 0xff7a000e);
        colorByKind.put(StampType.REJECTED, 0xff7a000e);
        colorByKind.put(StampType.INITIAL_HERE, 0xff32246d);
        colorByKind.put(StampType.SIGN_HERE, 0xff58000a);
        colorByKind.put(StampType.WITNESS, 0xffc9a043);
        colorByKind.put(StampType.CUSTOM, Color.rgb(0x42, 0x42, 0x42));
    }

    @NonNull private final DisplayMetrics displayMetrics;
    @NonNull private final StampAnnotation annotation;
    /**
     * One of the StampCategory constants, fixed at construction, so an instance never switches
     * shape kind.
     */
    @NonNull private final int category;
    @NonNull private final String subject;

    /**
     * -1 means no intrinsic size until setIntrinsicSize is called.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private float cornerRadius;
    private float strokeWidth;
    private float horizontalPadding;
    private float textPadding;
    private float subtextPadding;
    /**
     * Upper limit, in pixels, on the height set aside for the subtext strip.
     */
    private float maxSubtextHeight;

    private Paint fillPaint;
    @Nullable private Path fillPath;

    private Paint borderPaint;
    @Nullable private Path borderPath;

    private Paint textPaint;
    private RectF textRect;

    private Paint subtextPaint;
    private RectF subtextRect;

    @NonNull private final static Typeface boldTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    @NonNull private final static Typeface boldItalicTypeface =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation annotation) {
        // A null subject is rejected because both the category and the title text are derived from
        // it.
        if (annotation.getSubject() == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.annotation = annotation;
        this.subject = annotation.getSubject().toLowerCase(Locale.US);
        // The checkmark and cross are used only without subtext. An "accepted" or "rejected" stamp
        // that has subtext goes on to the workflow check, and otherwise becomes a text stamp.
        if (this.subject.equals("accepted") && annotation.getSubtext() == null) {
            this.category = StampCategory.accepted;
        } else if (this.subject.equals("rejected") && annotation.getSubtext() == null) {
            this.category = StampCategory.rejected;
        } else if (workflowKinds.contains(StampType.fromName(this.subject))) {
            this.category = StampCategory.workflow;
        } else {
            this.category = StampCategory.text;
        }

        this.cornerRadius = ViewUtils.dpToPxFloat(context, 6.0f);
        this.strokeWidth = ViewUtils.dpToPxFloat(context, 1.0f);
        this.horizontalPadding = ViewUtils.dpToPxFloat(context, 6.0f);
        this.textPadding = ViewUtils.dpToPxFloat(context, 4.0f);
        this.subtextPadding = ViewUtils.dpToPxFloat(context, 2.0f);

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.maxSubtextHeight = ViewUtils.dpToPxFloat(context, 26.0f);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Drawing objects are only rebuilt for a non-empty size; with zero or negative bounds the
        // previous paths and paints stay, or remain null on the first call.
        if (bounds.width() <= 0 || bounds.height() <= 0)
            return;
        if (getBounds().width() <= 0 || getBounds().height() <= 0)
            return;

        switch (this.category) {
            case StampCategory.accepted:
                // Shapes use a fixed color here rather than resolveColor, so an annotation color
                // does not affect checkmarks and crosses.
                configureShape(StampUtils.createCheckmarkPath(), 0xff35581a);
                break;
            case StampCategory.rejected:
                configureShape(StampUtils.createCrossPath(), 0xff7a000e);
                break;
            default: {
                // Use the ribbon shape for workflow labels.
                boolean ribbonShape = category == StampCategory.workflow;

                // Compute main color.
                int mainColor = resolveColor();
                // The fill is the main color at half alpha; the border and the text use the full
                // main color.
                int translucentColor = ColorHelper.applyAlpha(mainColor, 0.5f);

                // Create paints.
                fillPaint = createFillPaint(translucentColor);
                // The border is a filled ring rather than a stroke, so it uses a fill paint.
                borderPaint = createFillPaint(mainColor);

                // Create fill and border paths.
                RectF rect = new RectF(getBounds());
                if (ribbonShape) {
                    // The fill uses a corner radius a third of a stroke larger than the border's,
                    // e.g. 6.33px against 6px for a 6px radius and a 1px stroke. A stroke width of
                    // 0 makes createRibbonPath return the solid shape.
                    fillPath = StampUtils.createRibbonPath(rect, this.cornerRadius + strokeWidth / 3.0f,
                            this.cornerRadius + strokeWidth / 3.0f, 0.0f);
                    borderPath = StampUtils.createRibbonPath(rect, this.cornerRadius, this.cornerRadius,
                            this.strokeWidth);
                } else {
                    fillPath = new Path();
                    fillPath.addRoundRect(rect, this.cornerRadius + strokeWidth / 3.0f,
                            this.cornerRadius + strokeWidth / 3.0f, Path.Direction.CW);
                    fillPath.setFillType(Path.FillType.EVEN_ODD);
                    borderPath = new Path();
                    borderPath.addRoundRect(rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
                    // With EVEN_ODD, the inner rounded rectangle added below cuts a hole in the
                    // outer one, leaving a ring strokeWidth thick. The inner radius shrinks by the
                    // same amount, e.g. 5px inside a 6px outer corner.
                    borderPath.setFillType(Path.FillType.EVEN_ODD);
                    RectF innerRect = new RectF(rect);
                    innerRect.inset(strokeWidth, strokeWidth);
                    // If the stroke insets leave no area, no hole is added and the border fills
                    // the whole rectangle.
                    if (innerRect.width() > 0 && innerRect.height() > 0) {
                        borderPath.addRoundRect(innerRect, this.cornerRadius - strokeWidth,
                                this.cornerRadius - strokeWidth, Path.Direction.CW);
                    }
                }

                // Compute text.
                rect.inset(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f);
                // Workflow text starts a fifth of the width further right, the same fifth that
                // createRibbonPath uses for the pointed left end.
                boolean offsetText = (this.category == StampCategory.workflow);
                int textColor = resolveColor();
                String titleText = getDisplayText();
                String subtitleText = annotation.getSubtext();

                textRect = new RectF(rect);
                if (offsetText) {
                    textRect.left += rect.width() / 5.0f;
                }

                subtextRect = new RectF(rect);
                if (offsetText) {
                    subtextRect.left += rect.width() / 5.0f;
                }

                // Add a subtext.
                if (subtitleText != null) {
                    // Reserve space at the bottom of the stamp annotation for the subtext.
                    float subtitleGap = Math.min(rect.height() / 2.0f, this.maxSubtextHeight);
                    // Example: a 40px tall rect with a 26px cap reserves min(20, 26) = 20px, so
                    // the title keeps the upper 20px and the subtext strip gets the lower 20px
                    // before padding.
                    textRect.bottom -= subtitleGap;
                    subtextRect.top = subtextRect.bottom - subtitleGap;
                    subtextRect.inset(this.horizontalPadding, this.subtextPadding);

                    subtextPaint = createTextPaint(textColor, false);
                    // The subtext is fitted into three quarters of its strip's height; the title
                    // below uses two thirds of its own.
                    float subtextSize = StampUtils.fitTextSize(subtitleText, subtextPaint,
                            subtextRect.width(), subtextRect.height() * 0.75f, displayMetrics);
                    subtextPaint.setTextSize(subtextSize);

                    // Center subtitle text.
                    StampUtils.centerText(subtitleText, subtextRect, subtextPaint);
                }

                // Title padding is applied after the subtext split, so it insets the already
                // shortened title area.
                textRect.inset(this.horizontalPadding, this.textPadding);

                // Figure out whether to use an italic bold font.
                boolean italic = false;
                // Italic is looked up by the subject as given, not by the lower-cased copy used
                // for the category and color.
                StampType kind = StampType.fromName(annotation.getSubject());
                if (kind != null && kind.italic) {
                    italic = true;
                }

                // Center title text.
                textPaint = createTextPaint(textColor, italic);
                float textSize = StampUtils.fitTextSize(titleText, textPaint, textRect.width(),
                        textRect.height() * 0.6666667f, displayMetrics);
                textPaint.setTextSize(textSize);

                if (subtitleText != null) {
                    // After fitting, the title area's bottom moves to one textPadding above the
                    // centered subtext, so the title is centered in the space the subtext actually
                    // leaves.
                    textRect.bottom = subtextRect.top - this.textPadding;
                }

                StampUtils.centerText(titleText, textRect, textPaint);
            }
                break;
        }

        invalidateSelf();
    }

    private void configureShape(@NonNull Path shape, @ColorInt int color) {
        // Both fields point to the same Path object, so transforming fillPath below also places
        // the border.
        fillPath = shape;
        borderPath = shape;

        // Translate shape to the current drawable bounds, flipping the Y-axis.
        int width = getBounds().width();
        int height = getBounds().height();
        float scaleX = width / 100.f;
        float scaleY = height / 100.f;
        // Shape paths live in a 100-by-100 box; e.g. bounds of 200x100 give scales of 2 and 1 and
        // a 4px stroke.
        float strokeWidth = 2.0f * Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // The negative Y scale flips the shape, and the translate moves it back down by the
        // height; for 200x100 bounds, the point (15.51, 50.08) lands at (31.02, 49.92).
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(0.0f, height);
        fillPath.transform(matrix);

        // Create a translucent fill color for the shape.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ColorHelper.applyAlpha(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        // Create a stroke for the shape.
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(color);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
    }

    @ColorInt
    private int resolveColor() {
        // A color of 0 counts as unset and falls back to the per-type table.
        if (annotation.getColor() != 0) {
            return annotation.getColor();
        }

        StampType kind = StampType.fromName(subject);
        if (colorByKind.containsKey(kind)) {
            return colorByKind.get(kind);
        }

        // Default for subjects without a listed type.
        return 0xff141b4f;
    }

    @NonNull
    private String getDisplayText() {
        // Prefers the localized subject; when both subjects are null, the result is an empty
        // string.
        String text = "";
        if (annotation.getLocalizedSubject() != null) {
            text = annotation.getLocalizedSubject();
        } else if (annotation.getSubject() != null) {
            text = annotation.getSubject();
        }
        // Uppercased with the default locale, unlike the Locale.US lower-casing of the subject.
        return text.toUpperCase();
    }

    @NonNull
    private static Paint createFillPaint(@ColorInt int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @NonNull
    private static Paint createTextPaint(@ColorInt int color, boolean italic) {
        Paint paint = new Paint();
        paint.setTypeface(italic ? boldItalicTypeface : boldTypeface);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    /*
     Canvas drawing implementation.
     */

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Each part is drawn only after onBoundsChange has prepared it; shape stamps never get a
        // text paint, so they draw no text.
        if (fillPath != null && fillPaint != null) {
            canvas.drawPath(fillPath, fillPaint);
        }
        if (borderPath != null && borderPaint != null) {
            canvas.drawPath(borderPath, borderPaint);
        }
        if (textPaint != null && textRect != null) {
            String text = getDisplayText();
            // centerText has inset textRect, so its left and bottom give the text's start and
            // baseline.
            canvas.drawText(text, textRect.left, textRect.bottom, textPaint);
        }
        if (subtextPaint != null && subtextRect != null && annotation.getSubtext() != null) {
            String text = annotation.getSubtext();
            canvas.drawText(text, subtextRect.left, subtextRect.bottom, subtextPaint);
        }
    }

    @Override
    public final void setAlpha(int alpha) { /* Not supported. */ }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) { /* Not supported. */ }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /*
     Intrinsic size computations.
     */

    public final void setIntrinsicSize(int width, int height) {
        // The stored values are only reported back; they neither change the bounds nor rebuild
        // anything.
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }
}
