package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;

/**
 * The property inspector of the annotation creation mode: a bottom sheet over the pages with the
 * current tool's pickers (colour, thickness, text size), which set the style of what it makes next.
 */
public final class AnnotationCreationInspector implements AnnotationInspectorController {

    /** The pickers, one under the other, as tall as they need. */
    static final class PropertyList extends LinearLayout implements HeightConstraints {

        PropertyList(@NonNull Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public int getMaximumHeight() {
            return getMeasuredHeight();
        }

        @Override
        public int getSuggestedHeight() {
            return getMeasuredHeight();
        }
    }

    @NonNull private final AnnotationCreationController controller;
    @NonNull private final ViewGroup parent;
    @NonNull private final AnnotationCreationStyler styler;
    @Nullable private BottomSheetLayout<PropertyList> sheet;

    public AnnotationCreationInspector(@NonNull AnnotationCreationController controller, @NonNull ViewGroup parent) {
        this.controller = controller;
        this.parent = parent;
        this.styler = new AnnotationCreationStyler(controller);
    }

    @Override
    public boolean hasAnnotationInspector() {
        AnnotationCreationMode mode = controller.getActiveAnnotationCreationMode();
        return mode != null && styler.supportsMode(mode);
    }

    /** Shows the current tool's pickers, or hides them when they are shown. */
    @Override
    public void toggleAnnotationInspector(boolean animate) {
        if (sheet != null) {
            sheet.hide(animate);
            return;
        }
        if (!hasAnnotationInspector()) {
            return;
        }
        PropertyList list = new PropertyList(parent.getContext());
        for (PropertyInspectorView view : styler.createPropertyViews(controller.getActiveAnnotationCreationMode())) {
            list.addView(view);
        }
        final BottomSheetLayout<PropertyList> newSheet = new BottomSheetLayout<>(parent.getContext());
        newSheet.setContentView(list);
        newSheet.setCallback(new BottomSheetLayout.Callback() {
            @Override
            public void onShow(@NonNull BottomSheetLayout bottomSheetView) {
            }

            @Override
            public void onHide(@NonNull BottomSheetLayout bottomSheetView) {
                parent.removeView(newSheet);
                if (sheet == newSheet) {
                    sheet = null;
                }
            }
        });
        sheet = newSheet;
        parent.addView(newSheet);
        if (animate) {
            ViewUtils.addOneShotGlobalLayoutListener(newSheet, new ShowAnimationListener(newSheet));
        } else {
            newSheet.show();
        }
    }
}
