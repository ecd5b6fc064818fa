package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import com.pspdfkit.R;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * The property inspector of an annotation mode: a bottom sheet over the pages (above the creation
 * toolbar docked at the bottom) with, under its drag bar, the pickers of the current tool (creation
 * mode: colour, thickness, text size of what it makes next) or of the selected annotation (editing
 * mode). The colour row's button puts the colour detail picker in the sheet's place; a colour
 * picked there brings the pickers back.
 */
public final class PropertyInspectorSheet implements AnnotationInspectorController {

    /** The pickers, one under the other, as tall as they need, under the sheet's drag bar. */
    static final class PropertyList extends LinearLayout implements HeightConstraints {

        PropertyList(@NonNull Context context) {
            super(context);
            setOrientation(VERTICAL);
            // A plain strip: a drag on it resizes the sheet, down far enough closes it.
            View dragBar = new View(context);
            dragBar.setId(R.id.pspdf__bottom_sheet_drag_to_resize_view);
            dragBar.setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_gray_light));
            addView(dragBar, LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 16));
        }

        @Override
        public int getMaximumHeight() {
            // Both heights are the measured height, so the sheet is never taller than its pickers.
            return getMeasuredHeight();
        }

        @Override
        public int getSuggestedHeight() {
            return getMeasuredHeight();
        }
    }

    @NonNull private final ViewGroup parent;
    @NonNull private final BooleanSupplier hasInspector;
    @NonNull private final Supplier<List<PropertyInspectorView>> views;
    /** The colour detail picker, which runs the given action once a colour is picked. */
    @NonNull private final Function<Runnable, PropertyInspectorView> colorDetailView;
    /**
     * Null while no sheet is up; onHide clears it again.
     */
    @Nullable private BottomSheetLayout<PropertyList> sheet;

    private PropertyInspectorSheet(@NonNull ViewGroup parent, @NonNull BooleanSupplier hasInspector, @NonNull Supplier<List<PropertyInspectorView>> views,
                                   @NonNull Function<Runnable, PropertyInspectorView> colorDetailView) {
        this.parent = parent;
        this.hasInspector = hasInspector;
        this.views = views;
        this.colorDetailView = colorDetailView;
    }

    /** The creation mode's inspector: the current tool's pickers. */
    @NonNull
    public static PropertyInspectorSheet forCreation(@NonNull AnnotationCreationController controller, @NonNull ViewGroup parent) {
        AnnotationCreationStyler styler = new AnnotationCreationStyler(controller);
        // The lambdas read the active mode on each call, so they follow tool changes made after
        // the sheet was built.
        return new PropertyInspectorSheet(parent,
                () -> controller.getActiveAnnotationCreationMode() != null && styler.supportsMode(controller.getActiveAnnotationCreationMode()),
                () -> styler.createPropertyViews(controller.getActiveAnnotationCreationMode()),
                picked -> styler.createColorDetailView(controller.getActiveAnnotationCreationMode(), picked));
    }

    /** The editing mode's inspector: the selected annotation's pickers. */
    @NonNull
    public static PropertyInspectorSheet forEditing(@NonNull AnnotationEditingController controller, @NonNull ViewGroup parent) {
        AnnotationInspectorFactory factory = new AnnotationInspectorFactory(controller);
        return new PropertyInspectorSheet(parent,
                () -> controller.getCurrentlySelectedAnnotation() != null && factory.supportsAnnotation(controller.getCurrentlySelectedAnnotation()),
                () -> factory.createPropertyViews(controller.getCurrentlySelectedAnnotation()),
                picked -> factory.createColorDetailView(controller.getCurrentlySelectedAnnotation(), picked));
    }

    @Override
    public boolean hasAnnotationInspector() {
        // Asked again on each call for the current tool or selection.
        return hasInspector.getAsBoolean();
    }

    /** Shows the current tool's pickers, or hides them when they are shown. */
    @Override
    public void toggleAnnotationInspector(boolean animate) {
        if (sheet != null) {
            // The sheet is removed from the parent in onHide, not here.
            sheet.hide(animate);
            return;
        }
        // No pickers for the current tool or selection: nothing is shown.
        if (!hasAnnotationInspector()) {
            return;
        }
        final BottomSheetLayout<PropertyList> newSheet = new BottomSheetLayout<>(parent.getContext());
        newSheet.setContentView(createPropertyList(newSheet));
        newSheet.setCallback(new BottomSheetLayout.Callback() {
            @Override
            public void onShow(@NonNull BottomSheetLayout bottomSheetView) {
            }

            @Override
            public void onHide(@NonNull BottomSheetLayout bottomSheetView) {
                parent.removeView(newSheet);
                // Only the sheet still on record is cleared, so a late onHide from an earlier
                // sheet cannot drop a later one.
                if (sheet == newSheet) {
                    sheet = null;
                }
            }
        });
        // Set before the sheet shows, so a toggle during the show animation hides this sheet
        // instead of adding a second one.
        sheet = newSheet;
        // Above a toolbar docked at the bottom, whose buttons stay reachable.
        ToolbarCoordinatorLayout coordinator = (ToolbarCoordinatorLayout) parent.findViewById(R.id.pspdf__toolbar_coordinator);
        // Without the coordinator the sheet reaches the parent's bottom edge.
        if (coordinator != null) {
            ((ViewGroup.MarginLayoutParams) newSheet.getLayoutParams()).bottomMargin = coordinator.getBottomToolbarHeight();
        }
        parent.addView(newSheet);
        if (animate) {
            // The show animation starts only after the sheet has been laid out once.
            ViewUtils.addOneShotGlobalLayoutListener(newSheet, new ShowAnimationListener(newSheet));
        } else {
            newSheet.show();
        }
    }

    /** Slides the sheet away, if it is shown. */
    public void hide() {
        if (sheet != null) {
            sheet.hide(true);
        }
    }

    /** The pickers; the colour row's button shows the colour detail picker in their place. */
    @NonNull
    private PropertyList createPropertyList(@NonNull BottomSheetLayout<PropertyList> inSheet) {
        PropertyList list = new PropertyList(parent.getContext());
        // The supplier makes new pickers on each call, so every rebuild of the list has views of
        // its own that belong to no other parent.
        for (PropertyInspectorView view : views.get()) {
            if (view instanceof ColorPickerInspectorView) {
                ((ColorPickerInspectorView) view).setOnDetailClickListener(v -> {
                    // The detail picker also sits in a PropertyList, so it keeps the drag bar and
                    // the sheet sizes itself to it.
                    PropertyList detail = new PropertyList(parent.getContext());
                    // Once a colour is picked, a fresh list replaces the detail picker. Its colour
                    // button is wired again, so the detail picker can be opened once more.
                    detail.addView(colorDetailView.apply(() -> inSheet.setContentView(createPropertyList(inSheet))));
                    inSheet.setContentView(detail);
                });
            }
            list.addView(view);
        }
        return list;
    }
}
