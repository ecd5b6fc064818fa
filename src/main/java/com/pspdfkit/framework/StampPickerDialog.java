/*
 * Hosts the stamp dialog content in a dialog fragment that is found by a fixed tag, and routes
 * picks and custom stamps to a StampPickerListener. The listener is not saved, so after recreation
 * callers reattach it through open or findWithListener. onCreateDialog reads restored state into
 * fields, setupDialog pushes it into a new StampDialogContent, and onSaveInstanceState writes it
 * back from the live content. onStart sizes the window from the screen's width and height and
 * tells the content whether to draw fullscreen.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.WindowManager;

import com.pspdfkit.R;

import java.util.ArrayList;
import java.util.List;

public final class StampPickerDialog extends AppCompatDialogFragment {

    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    @Nullable
    private StampPickerListener listener;

    /**
     * In this class the page index and touch point are only saved and restored; -1 means no page
     * was set.
     */
    public int pageIndex = -1;
    @Nullable
    public PointF touchPoint;
    @Nullable
    public List<StampItem> items;
    @Nullable
    public StampDialogContent contentView;
    @Nullable
    public CustomStamp customStamp;
    /**
     * Boxed so that null can mean no saved value, in which case setupDialog leaves the creator's
     * switch as it is.
     */
    @Nullable
    private Boolean dateSwitchState;
    @Nullable
    private Boolean timeSwitchState;

    /**
     * Decides which view the content shows first. It is set only from saved state, so a new dialog
     * opens on the picker.
     */
    private boolean stampCreatorOpen = false;

    /** Callback for the dialog. */
    public interface StampPickerListener {
        void onStampPicked(@NonNull StampItem stampItem);

        void onCustomStampPicked(@NonNull CustomStamp stamp);
    }

    @Nullable
    public static StampPickerDialog findWithListener(@NonNull FragmentManager fragmentManager, @NonNull StampPickerListener listener) {
        final StampPickerDialog dialog = findFragment(fragmentManager);
        if (dialog != null) {
            dialog.listener = listener;
        }
        return dialog;
    }

    @Nullable
    public static StampPickerDialog findFragment(@NonNull FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    @NonNull
    public static StampPickerDialog open(@NonNull FragmentManager fragmentManager, @NonNull StampPickerListener listener) {
        StampPickerDialog dialog = findFragment(fragmentManager);
        if (dialog == null) {
            dialog = new StampPickerDialog();
            dialog.setArguments(new Bundle());
        }

        dialog.listener = listener;

        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, FRAGMENT_TAG);
        }

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores state before the dialog exists so that setupDialog can apply it. getBoolean
        // returns false for a missing key, so after any restore both switch states are non-null.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            items = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }

        // Must run before super.onCreateDialog, which builds the dialog with the theme set here.
        setStyle(STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_Dim);

        final Dialog theDialog = super.onCreateDialog(savedInstanceState);
        theDialog.setCancelable(true);
        return theDialog;
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        contentView = new StampDialogContent(getContext(), stampCreatorOpen, new StampDialogContent.StampDialogListener() {
            @Override
            public final void onStampSelected(@NonNull StampItem stamp) {
                if (listener != null) {
                    listener.onStampPicked(stamp);
                }
            }

            @Override
            public final void onCustomStampSelected(@NonNull CustomStamp customStamp) {
                if (listener != null) {
                    listener.onCustomStampPicked(customStamp);
                }
            }

            @Override
            public final void onBackPressed() {
                if (contentView != null) {
                    if (contentView.isShowingCreator()) {
                        // Slide back from the stamp creator to the stamp picker.
                        final StampDialogContent content = contentView;
                        if (content.currentView != content.pickerView) {
                            // currentView is switched before the animations so that
                            // isShowingCreator already reports the picker. The creator slides out
                            // to the right while the picker enters from the left.
                            content.currentView = content.pickerView;
                            content.pickerView.bringToFront();
                            content.slideOut(content.creatorView, StampDialogContent.SlideDirection.LEFT);
                            content.slideIn(content.pickerView, StampDialogContent.SlideDirection.LEFT);
                            if (content.titleBar != null) {
                                content.titleBar.setTitle(R.string.pspdf__annotation_type_stamp);
                            }
                        }
                    } else {
                        dismiss();
                    }
                }
            }
        });

        if (dateSwitchState != null) {
            contentView.setDateSwitchState(dateSwitchState);
        }

        if (timeSwitchState != null) {
            contentView.setTimeSwitchState(timeSwitchState);
        }

        if (items != null) {
            contentView.setItems(items);
        }

        if (customStamp != null) {
            contentView.setCustomStampAnnotation(customStamp);
        }

        dialog.setContentView(contentView);

    }

    @Override
    public final void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Example: if dpToPx(480) is 1440 px and the screen is 1080 px wide, isTablet is
            // false, so the window fills the screen, the status bar turns translucent on KitKat
            // and later, and the content goes fullscreen. A 1600 px wide screen gets a 1440 px
            // wide window whose height is capped at dpToPx(560) unless the screen is shorter than
            // that.
            final int thresholdWidth = ViewUtils.dpToPx(getContext(), 480);
            final int thresholdHeight = ViewUtils.dpToPx(getContext(), 560);
            final boolean isTablet = getResources().getDisplayMetrics().widthPixels >= thresholdWidth;
            final boolean isPhone = getResources().getDisplayMetrics().heightPixels < thresholdHeight;

            dialog.getWindow().setLayout(isTablet ? thresholdWidth : WindowManager.LayoutParams.MATCH_PARENT,
                    isTablet && !isPhone ? thresholdHeight : WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            if (!isTablet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (contentView != null) {
                // Adjust the corner rendering.
                contentView.setFullscreen(!isTablet);
            }
        }

    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Prefers the live content view's values, which include user edits, and falls back to the
        // fields only when no content view exists yet. Lists are copied into an ArrayList because
        // the bundle call requires one.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }
        if (contentView != null) {
            outState.putBoolean(STATE_DATE_SWITCH, contentView.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, contentView.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, contentView.isShowingCreator());
            outState.putParcelable(STATE_CUSTOM_STAMP, contentView.getCustomStampAnnotation());
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(contentView.getItems()));
        } else {
            if (customStamp != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);
            }
            if (items != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(items));
            }
        }
    }
}
