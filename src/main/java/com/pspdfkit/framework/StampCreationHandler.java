/*
 * Creates stamp annotations at the point where the user taps a page. A tap converts the point to
 * page coordinates and opens a stamp picker dialog filled with the preset stamps. Picking a preset
 * places it at once, while picking the custom entry switches the dialog to its stamp creator, and
 * the finished custom stamp comes back through onCustomStampPicked. The dialog carries the page
 * index and tap point, so attach can rebind to a dialog that is still open for the same page and
 * keep placing stamps at the original point.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationMode;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the creation of {@link com.pspdfkit.annotations.StampAnnotation}.
 * Will show a {@link StampPickerDialog} to show the user a selection of stamps to choose from.
 */
public final class StampCreationHandler extends AbstractAnnotationCreationHandler implements StampPickerDialog.StampPickerListener {

  /**
   * Tap point in page coordinates; it is the anchor for the bounding box of the next stamp and
   * stays null until a tap or a restored dialog supplies it.
   */
  @Nullable private PointF pressPoint;
  @Nullable StampPickerDialog stampDialog;

  public StampCreationHandler(@NonNull AnnotationCreationPresenter controller) {
    super(controller);
  }

  @Override
  public void attach(@NonNull ModeHandlerView parentView, @NonNull EventBus eventBus) {
    super.attach(parentView, eventBus);
    // Restore a potentially open stamp picker dialog.
    final StampPickerDialog stampPickerDialog = StampPickerDialog.findFragment(controller.getFragment().getFragmentManager());
    // The dialog is restored only if it was opened for this handler's page, so a handler on a
    // different page does not take over another page's picker.
    if(stampPickerDialog != null && stampPickerDialog.pageIndex == pageIndex) {
      stampDialog = StampPickerDialog.findWithListener(controller.getFragment().getFragmentManager(), this);
      if(stampDialog != null) {
        pressPoint = stampDialog.touchPoint;
      }
    }
  }

  @NonNull
  @Override
  public AnnotationToolType getType() {
    return AnnotationToolType.STAMP_ANNOTATIONS;
  }

  @NonNull
  @Override
  public AnnotationCreationMode getCreationMode() {
    return AnnotationCreationMode.STAMP;
  }

  @Override
  public void onTapAt(float x, float y) {

    if (controller.getActiveAnnotationCreationMode() != AnnotationCreationMode.STAMP) {
      // Only react to taps while the stamp creation mode is active.
      return;
    }

    // The tap arrives in view coordinates and is converted in place into page coordinates, so that
    // later sizing can work against the page size.
    pressPoint = new PointF(x, y);
    final Matrix matrix = pageLayout.getPdfToViewTransformation(null);
    MatrixUtils.unmapPoint(pressPoint, matrix);

    stampDialog = StampPickerDialog.open(controller.getFragment().getFragmentManager(), this);
    // Storing the page and point on the dialog lets attach recover them if the handler is attached
    // again while the dialog is open.
    stampDialog.pageIndex = pageIndex;
    stampDialog.touchPoint = pressPoint;

    // The list order is the order passed to the dialog. ACCEPTED and REJECTED use the large
    // variant, and CUSTOM uses an ellipsis label that the pick handler checks for by title.
    List<StampItem> stampStamps = new ArrayList<>();
    stampStamps.add(StampItem.create(StampDefaults.APPROVED, context.getString(R.string.pspdf__stamp_approved)));
    stampStamps.add(StampItem.create(StampDefaults.NOT_APPROVED, context.getString(R.string.pspdf__stamp_not_approved)));
    stampStamps.add(StampItem.create(StampDefaults.DRAFT, context.getString(R.string.pspdf__stamp_draft)));
    stampStamps.add(StampItem.create(StampDefaults.FINAL, context.getString(R.string.pspdf__stamp_final)));
    stampStamps.add(StampItem.create(StampDefaults.COMPLETED, context.getString(R.string.pspdf__stamp_completed)));
    stampStamps.add(StampItem.create(StampDefaults.CONFIDENTAL, context.getString(R.string.pspdf__stamp_confidential)));
    stampStamps.add(StampItem.create(StampDefaults.FOR_PUBLIC_RELEASE, context.getString(R.string.pspdf__stamp_for_public_release)));
    stampStamps.add(StampItem.create(StampDefaults.NOT_FOR_PUBLIC_RELEASE, context.getString(R.string.pspdf__stamp_not_for_public_release)));
    stampStamps.add(StampItem.create(StampDefaults.FOR_COMMENT, context.getString(R.string.pspdf__stamp_for_comment)));
    stampStamps.add(StampItem.create(StampDefaults.VOID, context.getString(R.string.pspdf__stamp_void)));
    stampStamps.add(StampItem.create(StampDefaults.PRELIMINARY_RESULTS, context.getString(R.string.pspdf__stamp_preliminary_results)));
    stampStamps.add(StampItem.create(StampDefaults.INFORMATION_ONLY, context.getString(R.string.pspdf__stamp_information_only)));
    stampStamps.add(StampItem.createLarge(StampDefaults.ACCEPTED, context.getString(R.string.pspdf__stamp_accepted)));
    stampStamps.add(StampItem.createLarge(StampDefaults.REJECTED, context.getString(R.string.pspdf__stamp_rejected)));
    stampStamps.add(StampItem.create(StampDefaults.INITIAL_HERE, context.getString(R.string.pspdf__stamp_initial_here)));
    stampStamps.add(StampItem.create(StampDefaults.SIGN_HERE, context.getString(R.string.pspdf__stamp_sign_here)));
    stampStamps.add(StampItem.create(StampDefaults.WITNESS, context.getString(R.string.pspdf__stamp_witness)));
    stampStamps.add(StampItem.create(StampDefaults.CUSTOM, TextFormatter.getStringWithEllipsis(context, R.string.pspdf__custom_stamp)));

    // One timestamp is read per tap and shared as the subtext of both dated stamps, so the two
    // always show the same time.
    String date = TextFormatter.getCurrentDateTime(context);
    stampStamps.add(StampItem.createWithSubtext(StampDefaults.REVISED, context.getString(R.string.pspdf__stamp_revised),
        date));
    stampStamps.add(StampItem.createWithSubtext(StampDefaults.REJECTED, context.getString(R.string.pspdf__stamp_rejected),
        date));

    stampDialog.items = stampStamps;
    // The items are always stored on the dialog, but they are pushed to the content view only when
    // that view already exists.
    if (stampDialog.contentView != null) {
      stampDialog.contentView.setItems(stampStamps);
    }
  }

  @Override
  public void setActive(boolean active) {
    super.setActive(active);

    // Any open picker is dismissed on every call, whether the handler is being activated or
    // deactivated; the field itself is not cleared here.
    if(stampDialog != null) {
      stampDialog.dismiss();
    }
  }

  @Override
  public void onCustomStampPicked(@NonNull CustomStamp customStamp) {
    if(stampDialog != null) {
      // Dismiss the dialog.
      pageLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          stampDialog.dismiss();
          stampDialog = null;
        }
      }, 200);
    }

    if(pressPoint != null) {
      final Size size = document.getPageSize(pageIndex);

      float desiredBBoxWidth = customStamp.getDefaultPdfWidth();
      float desiredBBoxHeight = customStamp.getDefaultPdfHeight();

      // Each side is kept between 32 and the page size; for example, a width of 20 on a page 612
      // wide becomes 32, and a width of 700 becomes 612.
      float width = GeometryUtils.clamp(desiredBBoxWidth, 32, size.width);
      float height = GeometryUtils.clamp(desiredBBoxHeight, 32, size.height);
      RectF desiredBBox = RectUtils.createRect(pressPoint.x, pressPoint.y, width, height);
      // The bounds rect covers the whole page, with its top at the page height and its bottom at
      // zero, so a stamp placed near an edge is kept inside the page.
      RectUtils.constrainToBounds(desiredBBox, new RectF(0, size.height, size.width, 0));

      final StampAnnotation annotation = customStamp.createAnnotation(pageIndex);
      annotation.setBoundingBox(desiredBBox);

      controller.addAnnotation(annotation);
      addStampAnnotation(annotation);
    }
  }

  @Override
  public void onStampPicked(@NonNull StampItem stampItem) {
    // Picking the custom entry creates no annotation; it only prepares a blank custom stamp and
    // returns, and the annotation is created later in onCustomStampPicked.
    if(StampDefaults.CUSTOM.title.equals(stampItem.title)) {
      // Custom stamp, we need to switch to stamp creator in the dialog.
      // Create a new custom stamp and add it to the stamp dialog.
      CustomStamp customStamp = CustomStamp.create("", stampItem.subtext, stampItem.width, stampItem.height,
          -15459505);
      stampDialog.customStamp = customStamp;
      if (stampDialog.contentView != null) {
        stampDialog.contentView.setCustomStampAnnotation(customStamp);
      }

      StampDialogContent contentView = stampDialog.contentView;
      View currentView = contentView.currentView;
      // The switch to the creator view is skipped if that view is already showing, so a repeated
      // pick does not slide the views or open the keyboard again.
      if (currentView != contentView.creatorView) {
        contentView.currentView = contentView.creatorView;
        contentView.creatorView.bringToFront();

        int slideDirection = StampDialogContent.SlideDirection.RIGHT;
        contentView.slideOut(contentView.pickerView, slideDirection);
        contentView.slideIn(contentView.creatorView, slideDirection);

        if (contentView.titleBar != null) {
          contentView.titleBar.setTitle(R.string.pspdf__create_stamp);
        }

        // Force open keyboard.
        contentView.creatorView.textField.requestFocus();
        KeyboardUtils.showKeyboard(contentView.creatorView.textField, null);
      }
      return;
    }
    // A preset stamp closes the picker at once, unlike the delayed dismissal used for custom
    // stamps.
    if(stampDialog != null) {
      stampDialog.dismiss();
      stampDialog = null;
    }
    if(pressPoint != null) {
      final Size size = document.getPageSize(pageIndex);

      float desiredBBoxWidth = stampItem.width;
      float desiredBBoxHeight = stampItem.height;

      float width = GeometryUtils.clamp(desiredBBoxWidth, 32, size.width);
      float height = GeometryUtils.clamp(desiredBBoxHeight, 32, size.height);
      RectF desiredBBox = RectUtils.createRect(pressPoint.x, pressPoint.y, width, height);
      RectUtils.constrainToBounds(desiredBBox, new RectF(0, size.height, size.width, 0));

      final StampAnnotation annotation = stampItem.toAnnotation(pageIndex);
      annotation.setBoundingBox(desiredBBox);

      controller.addAnnotation(annotation);
      addStampAnnotation(annotation);
    }
  }

}
