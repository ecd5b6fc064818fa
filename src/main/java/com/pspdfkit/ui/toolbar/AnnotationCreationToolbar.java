/*
 * Builds a row of buttons from the parallel TOOLS and TOOL_NAMES arrays, adds an optional
 * inspector button and an end button, and forwards every tap to the controller or to the caller's
 * callback. Taps never restyle a button themselves. Only markCurrentTool does that: it runs once
 * at construction and again from a mode listener. That listener is registered while the view is
 * attached to a window and unregistered when it is detached, so the marked button follows the
 * controller's state whoever changes it.
 */
package com.pspdfkit.ui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

/**
 * The contextual toolbar of the annotation creation mode: a button per tool (the current one
 * marked), which a tap makes the current tool, one that shows or hides the property inspector and
 * one that ends the mode. It scrolls sideways where the buttons don't fit.
 */
@SuppressLint("ViewConstructor")
public class AnnotationCreationToolbar extends HorizontalScrollView {

    /**
     * TOOLS and TOOL_NAMES are parallel: entry i of one labels entry i of the other, so both must
     * keep the same length and order. For example, index 4 is NOTE with the note label.
     */
    private static final AnnotationCreationMode[] TOOLS = {AnnotationCreationMode.INK, AnnotationCreationMode.HIGHLIGHT,
            AnnotationCreationMode.STRIKEOUT, AnnotationCreationMode.SQUIGGLY, AnnotationCreationMode.NOTE,
            AnnotationCreationMode.FREETEXT, AnnotationCreationMode.STAMP};
    private static final int[] TOOL_NAMES = {R.string.pspdf__annotation_type_ink, R.string.pspdf__annotation_type_highlight,
            R.string.pspdf__annotation_type_strikeout, R.string.pspdf__annotation_type_squiggly, R.string.pspdf__annotation_type_note,
            R.string.pspdf__annotation_type_freetext, R.string.pspdf__annotation_type_stamp};

    @NonNull private final AnnotationCreationController controller;
    /**
     * Holds only the tool buttons, in TOOLS order, so markCurrentTool can walk them with the same
     * index as TOOLS. The inspector and end buttons are not kept here.
     */
    @NonNull private final Button[] toolButtons = new Button[TOOLS.length];

    /** A toolbar for the mode's controller; its end button runs {@code onEnd}. */
    public AnnotationCreationToolbar(@NonNull Context context, @NonNull AnnotationCreationController controller, @NonNull Runnable onEnd) {
        super(context);
        this.controller = controller;
        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
        LinearLayout buttons = new LinearLayout(context);
        for (int i = 0; i < TOOLS.length; i++) {
            // The loop index changes on each pass and cannot be captured, so each tool is copied
            // into a final local for its click lambda to capture.
            final AnnotationCreationMode tool = TOOLS[i];
            toolButtons[i] = addButton(buttons, TOOL_NAMES[i]);
            toolButtons[i].setOnClickListener(v -> controller.changeAnnotationCreationMode(tool));
        }
        // When the editing configuration disables the inspector, no inspector button is created at
        // all.
        if (controller.getAnnotationEditingConfiguration().isAnnotationInspectorEnabled()) {
            addButton(buttons, R.string.pspdf__annotation_inspector).setOnClickListener(v -> controller.toggleAnnotationInspector());
        }
        // The end button only runs the callback it was given; the toolbar itself does not change
        // any mode here.
        addButton(buttons, R.string.pspdf__annotation_creation_end).setOnClickListener(v -> onEnd.run());
        addView(buttons);
        // The listener is registered only once the view is attached, so this call marks the tool
        // that is already active when the toolbar is built.
        markCurrentTool();
    }

    /** Marks the current tool whenever the mode changes, whoever changed it. */
    @NonNull private final PSPDFAnnotationManager.OnAnnotationCreationModeChangeListener modeListener = new PSPDFAnnotationManager.OnAnnotationCreationModeChangeListener() {
        @Override
        public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            markCurrentTool();
        }

        @Override
        public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
            markCurrentTool();
        }

        // Nothing to restyle when the mode ends, so this callback does nothing.
        @Override
        public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered on detach, so a toolbar that is off screen stops
        // reacting to mode changes.
        controller.getAnnotationManager().registerAnnotationCreationModeChangeListener(modeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super runs, mirroring the order used in onAttachedToWindow.
        controller.getAnnotationManager().unregisterAnnotationCreationModeChangeListener(modeListener);
        super.onDetachedFromWindow();
    }

    @NonNull
    private Button addButton(@NonNull LinearLayout buttons, @StringRes int name) {
        Button button = new Button(getContext());
        button.setText(name);
        button.setAllCaps(false);
        button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_light));
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_dark));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin goes on the left, top and bottom only. Neighbouring buttons are therefore one
        // margin apart, and the last button has no margin on its right.
        int margin = getResources().getDimensionPixelSize(R.dimen.pspdf__toolbar_item_margin);
        params.setMargins(margin, margin, 0, margin);
        buttons.addView(button, params);
        return button;
    }

    /** The current tool's button stands out: the theme's colour with white text. */
    private void markCurrentTool() {
        for (int i = 0; i < TOOLS.length; i++) {
            // Compared by identity, which is exact for enum constants. If no mode is active
            // (null), or the active mode is not in TOOLS, every button is shown unmarked.
            boolean current = TOOLS[i] == controller.getActiveAnnotationCreationMode();
            toolButtons[i].setSelected(current);
            toolButtons[i].setBackgroundColor(ContextCompat.getColor(getContext(), current ? R.color.pspdf__color : R.color.pspdf__color_gray_light));
            toolButtons[i].setTextColor(ContextCompat.getColor(getContext(), current ? R.color.pspdf__color_white : R.color.pspdf__color_dark));
        }
    }
}
