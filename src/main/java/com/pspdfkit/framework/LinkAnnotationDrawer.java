/*
 * Draws a link annotation as a rounded rectangle, with a fill and an outline painted over whatever
 * the base drawer draws, and turns a tap into an ExecuteAction event on the event bus. The four
 * paints are static, so all link drawers share them. They are configured once, from the render
 * configuration passed to the first draw, and each drawer only picks between the normal and the
 * highlight pair. highlight, unhighlight and resetHighlightIfActive switch that pair, and the next
 * draw shows the change.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;

public final class LinkAnnotationDrawer extends AnnotationDrawer {
    /**
     * Set by the first draw; later draws reuse the shared paints even when given a different
     * render configuration.
     */
    private static boolean colorsInitialized = false;
    private static Paint scratchPaint = null;
    @NonNull private static Paint fillPaint = new Paint();
    @NonNull private static Paint borderPaint = new Paint();
    @NonNull private static Paint highlightFillPaint = new Paint();
    @NonNull private static Paint highlightBorderPaint = new Paint();

    /**
     * Per-instance choice among the shared paints; starts with the normal pair.
     */
    @NonNull private Paint currentFillPaint = fillPaint;
    @NonNull private Paint currentBorderPaint = borderPaint;

    private boolean highlighted = false;

    public LinkAnnotationDrawer(@NonNull LinkAnnotation annotation) {
        super(annotation);
    }

    @Override
    public final void draw(@NonNull Context context,
                                 @NonNull AnnotationRenderConfiguration renderConfiguration,
                                 @NonNull Canvas canvas) {
        super.draw(context, renderConfiguration, canvas);
        if (!colorsInitialized) {
            colorsInitialized = true;
            scratchPaint = null;
            // Before Jelly Bean the paints use SRC_ATOP, and from Jelly Bean on they use DARKEN;
            // one mode object goes to all four paints.
            PorterDuffXfermode blendMode = new PorterDuffXfermode(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? PorterDuff.Mode.SRC_ATOP
                                                                                                                          : PorterDuff.Mode.DARKEN);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setXfermode(blendMode);
            fillPaint.setColor(renderConfiguration.getLinkAnnotationBackgroundColor());
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setXfermode(blendMode);
            borderPaint.setColor(renderConfiguration.getLinkAnnotationBorderColor());
            highlightFillPaint.setStyle(Paint.Style.FILL);
            highlightFillPaint.setXfermode(blendMode);
            highlightFillPaint.setColor(renderConfiguration.getLinkAnnotationHighlightBackgroundColor());
            highlightBorderPaint.setStyle(Paint.Style.STROKE);
            highlightBorderPaint.setXfermode(blendMode);
            highlightBorderPaint.setColor(renderConfiguration.getLinkAnnotationHighlightBorderColor());
            currentFillPaint = fillPaint;
            currentBorderPaint = borderPaint;
        }
        // A 2dp corner radius in pixels, e.g. 4px at density 2.
        float cornerRadius = 2f * context.getResources().getDisplayMetrics().density;
        // The fill is drawn before the border so that the outline stays on top.
        canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, currentFillPaint);
        canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, currentBorderPaint);
    }

    @Override
    public final boolean executeAction(@NonNull EventBus eventBus) {
        // The tap counts as handled, returning true, whether or not the link carries an action;
        // only a non-null action is posted.
        Action action = ((LinkAnnotation)annotation).getAction();
        if (action == null) {
            return true;
        } else {
            eventBus.post(new Commands.ExecuteAction(action));
            return true;
        }
    }

    @Override
    public final boolean highlight() {
        highlighted = true;
        currentFillPaint = highlightFillPaint;
        currentBorderPaint = highlightBorderPaint;
        return true;
    }

    @Override
    public final boolean unhighlight() {
        highlighted = false;
        currentFillPaint = fillPaint;
        currentBorderPaint = borderPaint;
        return true;
    }

    @Override
    public final boolean resetHighlightIfActive() {
        // Returns false and changes nothing when no highlight is active, whereas unhighlight
        // always reports true.
        if (highlighted) {
            highlighted = false;
            currentFillPaint = fillPaint;
            currentBorderPaint = borderPaint;
            return true;
        } else {
            return false;
        }
    }
}
