/*
 * Builds the stamp dialog body: a vertical layout with a title bar on top and a frame container
 * below it that shows either the stamp picker grid or the custom stamp creator. Both child views
 * are created up front, but only the one chosen by showCreator is attached. currentView records
 * which one is active, and slideIn and slideOut swap them with a horizontal fade. Picks, custom
 * stamp confirmations, the hardware back key and the title bar back button are all forwarded to
 * one optional StampDialogListener. setFullscreen switches between an edge-to-edge look with a top
 * inset and a windowed look with rounded corners.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.R;

import java.util.List;

public final class StampDialogContent extends LinearLayout implements View.OnClickListener {
    /**
     * Holds whichever of pickerView or creatorView is shown, and isShowingCreator compares against
     * it. slideIn and slideOut do not change it, so code that swaps the views must update it
     * itself.
     */
    @NonNull
    public View currentView;
    @NonNull
    public StampPickerView pickerView;
    @NonNull
    public StampCreatorView creatorView;
    @Nullable
    private final StampDialogListener listener;

    @NonNull
    private FrameLayout contentContainer;
    @NonNull
    public EditorDialog titleBar;
    @ColorInt
    private int backgroundColor;

    /**
     * Read only in the constructor; after that, currentView rather than this flag reflects what is
     * shown.
     */
    private boolean creatorMode;
    /**
     * Read by fitSystemWindows to decide whether the title bar receives the top system inset.
     */
    private boolean fullscreen = false;

    /**
     * Int constants for slideIn and slideOut. With LEFT the outgoing view moves right and the
     * incoming view enters from the left; RIGHT mirrors this.
     */
    public static final class SlideDirection {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        private static final int[] VALUES = new int[]{LEFT, RIGHT};

        protected SlideDirection() {
        }
    }

    public interface StampDialogListener {
        void onStampSelected(@NonNull StampItem stamp);

        void onCustomStampSelected(@NonNull CustomStamp customStamp);

        void onBackPressed();
    }

    public StampDialogContent(Context context, boolean showCreator, StampDialogListener listener) {
        super(context);
        this.listener = listener;
        this.creatorMode = showCreator;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        // Set the content background.
        backgroundColor = Color.WHITE;
        setBackgroundColor(backgroundColor);

        contentContainer = new FrameLayout(getContext());
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleBar = new EditorDialog(getContext(), DialogStyle.create(getContext()));
        titleBar.setBackButtonOnClickListener(this);
        // Focusable so that this layout can take part in key dispatch, which dispatchKeyEvent uses
        // to catch the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Index 0 keeps the title bar above the content container, which is added at index 1 at
        // the end of the constructor.
        addView(titleBar, 0);

        // Both views live as long as this layout, even though only one is attached, so the
        // delegating getters and setters below can read or set their state at any time.
        creatorView = new StampCreatorView(getContext(), new StampCreatorView.StampConfirmListener() {
            @Override
            public final void onStampConfirmed(@NonNull CustomStamp customStamp) {
                if (listener != null) {
                    listener.onCustomStampSelected(customStamp);
                }
            }
        });

        pickerView = new StampPickerView(getContext(), new StampPickerView.OnStampClickListener() {
            @Override
            public final void onStampClick(@NonNull StampItem stamp) {
                if (listener != null) {
                    listener.onStampSelected(stamp);
                }
            }
        });

        // Only the active view joins the container here. The other one is attached later by
        // slideIn when the user navigates.
        if (creatorMode) {
            titleBar.setTitle(getResources().getString(R.string.pspdf__create_stamp));
            contentContainer.addView(creatorView);
            currentView = creatorView;
        } else {
            titleBar.setTitle(
                    getResources().getString(R.string.pspdf__annotation_type_stamp));
            contentContainer.addView(pickerView);
            currentView = pickerView;
        }

        addView(contentContainer, 1);
    }

    public final void setDateSwitchState(boolean dateState) {
        creatorView.setDateSwitchState(dateState);
    }

    public final void setTimeSwitchState(boolean timeState) {
        creatorView.setTimeSwitchState(timeState);
    }

    public final void setItems(List<StampItem> items) {
        pickerView.setItems(items);
    }

    public final List<StampItem> getItems() {
        return pickerView.getItems();
    }

    public final void setCustomStampAnnotation(CustomStamp annotation) {
        creatorView.setCustomStamp(annotation);
    }

    public final CustomStamp getCustomStampAnnotation() {
        return creatorView.getCustomStamp();
    }

    public final boolean getDateSwitchState() {
        return creatorView.getDateSwitchState();
    }

    public final boolean getTimeSwitchState() {
        return creatorView.getTimeSwitchState();
    }

    /**
     * Animates the view over 200 ms with deceleration, from translation 0 to half this layout's
     * width and from opaque to transparent, then hides it and detaches it from the container.
     * Example: an 800 px wide layout with LEFT ends the view at translationX 400, so it moves
     * right.
     */
    public final void slideOut(@NonNull final View view, @NonNull int slideDirection) {
        // Stops any running animation first so its end action and target values do not compete
        // with the new one.
        view.animate().cancel();

        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        final int xIn = this.getWidth() / 2;
        view.setTranslationX(0);
        ViewCompat.animate(view).translationX(slideDirection == SlideDirection.LEFT ? xIn : -xIn);
        view.setAlpha(1);
        ViewCompat.animate(view).alpha(0);
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.GONE);
                contentContainer.removeView(view);
            }
        });
    }

    /**
     * Mirror of slideOut: starts the view half a width off to one side and fully transparent, then
     * animates it to translation 0 and alpha 1 over 200 ms. Example: a width of 800 with LEFT
     * starts the view at -400, so it enters from the left.
     */
    public final void slideIn(@NonNull final View view, @NonNull int slideDirection) {
        // Cancels a pending slide-out first so its end action cannot remove the view, then adds
        // the view only if it is not still attached to the container.
        view.animate().cancel();
        if (view.getParent() == null) {
            contentContainer.addView(view);
        }
        view.setVisibility(View.VISIBLE);

        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200);
        final int xIn = this.getWidth() / 2;
        view.setTranslationX(slideDirection == SlideDirection.LEFT ? -xIn : xIn);
        ViewCompat.animate(view).translationX(0);

        view.setAlpha(0);
        ViewCompat.animate(view).alpha(1);
    }

    public final boolean isShowingCreator() {
        return currentView == creatorView;
    }

    /** Set the fullscreen state of the dialog. Will adjust the corner rounding. */
    public final void setFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        titleBar.setBackButtonVisible(fullscreen, false);

        // Outside fullscreen no inset applies, so any value that fitSystemWindows left on the
        // title bar is cleared.
        if (!fullscreen) {
            titleBar.setTopInset(0);
        }

        if (fullscreen) {
            titleBar.setRoundedCornersRadius(0);
            // Fullscreen drops the rounded background and paints a plain rectangle in the same
            // color.
            setBackgroundColor(backgroundColor);
        } else {
            // Add gradient background to mimic rounded corners.
            float cornerRadius = ViewUtils.dpToPx(getContext(), 2);
            float bgCornerRadius = ViewUtils.dpToPx(getContext(), 4);

            titleBar.setRoundedCornersRadius(cornerRadius);

            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so the top corners get 4 dp and the bottom corners 2 dp, while the
            // title bar itself uses 2 dp.
            gradientDrawable.setCornerRadii(new float[]{
                    bgCornerRadius, bgCornerRadius, bgCornerRadius, bgCornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
            });
            gradientDrawable.setColor(backgroundColor);
            ViewUtils.setBackgroundCompat(this, gradientDrawable);
        }
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Only fullscreen needs the status bar inset. The call still reaches the superclass so the
        // default inset handling continues.
        if (fullscreen) {
            // Set the top inset for the title bar.
            titleBar.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Consumes both the down and the up event of the back key so it is not passed on further,
        // but notifies the listener only on the down event, so one press triggers one
        // onBackPressed. All other keys go through normal dispatch.
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onBackPressed();
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void onClick(View v) {
        // Uses the same back callback as the hardware key, so both routes behave alike.
        if (v == titleBar.getBackButton() && listener != null) {
            listener.onBackPressed();
        }
    }
}
