package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/**
 * The text selection mode on one page: it draws the selected text over the page and is the
 * controller that the text selection mode listeners get. Set as the page's mode handler it enters
 * the mode; taken off the page it exits it. Touches go on to the page.
 */
public final class TextSelectionModeHandler implements CreationModeHandler, TextSelectionController {
    /**
     * Shared by all handlers; nothing changes it after the static block.
     */
    @NonNull private static final Paint selectionPaint = new Paint();
    @NonNull private final InternalTextSelectionManager manager;
    private final boolean textSharingEnabled;
    @NonNull private TextSelection selection;
    @Nullable private ModeHandlerView view;
    @NonNull private final Matrix matrix = new Matrix();
    @NonNull private final RectF screenRect = new RectF();

    static {
        // As the text markup tools show the text they select: blended so the text stays readable.
        selectionPaint.setColor(Color.argb(0xFD, 0x98, 0xAF, 0xC7));
        selectionPaint.setStyle(Paint.Style.FILL);
        // MULTIPLY darkens: white paper takes on the selection colour, while black text stays
        // black.
        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public TextSelectionModeHandler(@NonNull InternalTextSelectionManager manager, @NonNull PSPDFConfiguration configuration,
                                    @NonNull TextSelection selection) {
        this.manager = manager;
        this.textSharingEnabled = configuration.isTextSharingEnabled();
        this.selection = selection;
    }

    @Override
    public void attach(@NonNull ModeHandlerView parentView, EventBus eventBus) {
        view = parentView;
        // Paired with removeSelectionController in onExitMode.
        manager.addSelectionController(this);
    }

    @NonNull
    @Override
    public TextSelection getTextSelection() {
        return selection;
    }

    /** Selects other text on the same page (which the manager's change listeners allowed). */
    public void setTextSelection(@NonNull TextSelection selection) {
        // Off the page, the selection is only kept; the redraw happens only while attached.
        this.selection = selection;
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void exitActiveMode() {
        if (view != null) {
            // The mode ends by taking the handler off the page, not by clearing anything here.
            view.getParentView().setModeHandler(null);
        }
    }

    @Override
    public void shareSelectedText() {
        // Sharing needs the configuration's consent and an attached view for the context.
        if (textSharingEnabled && view != null) {
            DocumentSharingManager.shareText(view.getContext(), selection.text);
        }
    }

    @NonNull
    @Override
    public AnnotationToolType getType() {
        return AnnotationToolType.TEXT_SELECTION;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean isTouchBlocked() {
        return false;
    }

    @Override
    public boolean onEnterMode() {
        return false;
    }

    /** The page took the handler off: the mode ends. */
    @Override
    public boolean onExitMode() {
        // With no view, drawOverlay, sharing and exitActiveMode do nothing.
        view = null;
        manager.removeSelectionController(this);
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (view == null) {
            return;
        }
        // Read on every draw, so the overlay follows zoom and scroll.
        view.getParentView().getPdfToViewTransformation(matrix);
        for (RectF rect : selection.textRects) {
            MatrixUtils.mapRectTo(rect, screenRect, matrix);
            // A mapped PDF rectangle can come out with its top below its bottom; sorting puts it
            // in view order.
            screenRect.sort();
            canvas.drawRect(screenRect, selectionPaint);
        }
    }

    @Override
    public void transformOverlay(@NonNull Matrix matrix) {
        // The overlay is mapped with the page's transformation each time it is drawn.
    }
}
