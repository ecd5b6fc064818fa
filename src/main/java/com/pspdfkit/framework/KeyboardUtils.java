package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/** Utilities related to soft-keyboard visibility and actions relating to it. */
public final class KeyboardUtils {
    public interface KeyboardVisibilityListener {
        void onKeyboardVisible(boolean visible);
    }

    @UiThread
    public static void showKeyboard(@NonNull View targetView, @Nullable KeyboardVisibilityListener callback) {
        int showFlags;
        // Forced showing is used only when the device needs it and the screen is narrower than
        // 600dp.
        if (DeviceUtils.needsForcedSoftInput(targetView.getContext()) && !DeviceUtils.isScreenWidthAtLeast(targetView.getContext(), 600)) {
            showFlags = InputMethodManager.SHOW_FORCED;
        } else {
            showFlags = InputMethodManager.SHOW_IMPLICIT;
        }

        showKeyboardWithCallback(targetView, showFlags, callback);
    }

    @UiThread
    public static void showKeyboardWithCallback(@NonNull View targetView, int softInputFlags, @Nullable final KeyboardVisibilityListener callback) {
        InputMethodManager mgr = getInputMethodManager(targetView);
        if (callback == null) {
            mgr.showSoftInput(targetView, softInputFlags);
            return;
        }

        // The result arrives on the view's handler; both "shown" and "already shown" count as
        // visible.
        mgr.showSoftInput(targetView, softInputFlags, new ResultReceiver(targetView.getHandler()) {
            @Override protected final void onReceiveResult(int resultCode, Bundle resultData) {
                callback.onKeyboardVisible(resultCode == InputMethodManager.RESULT_SHOWN ||
                        resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
    }

    // If 'targetView' is detached from the window when this function is called, it might not be possible to hide
    // the keyboard successfully.
    @UiThread
    public static void hideKeyboard(@NonNull View targetView) {
        // A null token is still passed on when no fallback is found, after only logging a warning.
        IBinder windowToken = targetView.getWindowToken();
        // This function will not work reliably if the view is not attached to a window.
        // Try falling back to the Activity's decorView windowToken.
        if (windowToken == null) {
            if (targetView.getContext() instanceof Activity) {
                Activity activity = (Activity) targetView.getContext();
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    windowToken = activity.getWindow().getDecorView().getWindowToken();
                }
            }
            if (windowToken == null) {
                PDFLog.logWarning("PSPDFKit.KeyboardUtils", "KeyboardUtils#hideKeyboard was called with a detached view. " +
                        "Hiding keyboard will not work on some device.");
            }
        }
        getInputMethodManager(targetView).hideSoftInputFromWindow(windowToken, 0);
    }

    public static KeyboardVisibilityObserver observeKeyboard(@NonNull View activityOrDialogRootView, @NonNull KeyboardVisibilityListener callback) {
        return new KeyboardVisibilityObserver(activityOrDialogRootView, callback);
    }

    @NonNull
    private static InputMethodManager getInputMethodManager(@NonNull View targetView) {
        return (InputMethodManager) targetView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /** Handles listening for layout changes and determining whether the keyboard is currently visible. */
    public static final class KeyboardVisibilityObserver {
        public int keyboardHeight;
        static final int KEYBOARD_VISIBLITY_THRESHOLD_DP = 150;

        final View rootView;
        int previousHeight;
        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public KeyboardVisibilityObserver(@NonNull View activityOrDialogRootView, @NonNull final KeyboardVisibilityListener callback) {
            // Observes the activity's decor view rather than the given view, so any view inside
            // the activity works.
            rootView = ViewUtils.getActivityFromView(activityOrDialogRootView).getWindow().getDecorView();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                final Rect visibleFrame = new Rect();
                // The dp threshold in pixels, converted once when the observer is made.
                final int thresholdPx = ViewUtils.dpToPx(rootView.getContext(), KEYBOARD_VISIBLITY_THRESHOLD_DP);
                @Override public final void onGlobalLayout() {
                    rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    int currentHeight = visibleFrame.height();

                    // A change counts only if the visible height moves by more than the threshold,
                    // which filters small layout shifts.
                    if (previousHeight == 0) { // First call sets initial layout state. Do nothing.
                    } else if (previousHeight > currentHeight + thresholdPx) {
                        // Height decreased; keyboard was shown.
                        keyboardHeight = rootView.getHeight() - visibleFrame.bottom;
                        callback.onKeyboardVisible(true);
                    } else if (previousHeight + thresholdPx < currentHeight) {
                        // Height increased; keyboard was hidden.
                        keyboardHeight = 0;
                        callback.onKeyboardVisible(false);
                    }
                    previousHeight = currentHeight;
                }
            };
            // The listener stays registered until detach() is called.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        public final void detach() {
            // Must be called to stop callbacks once the observed window goes away.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }



    // Get and set soft input keyboard state

    public static int setSoftInputMode(@NonNull Context context, int mode) {
        // Returns 0 for non-activity contexts without changing anything; otherwise returns the
        // previous mode so it can be restored.
        if (!(context instanceof Activity)) {
            return 0;
        }
        int oldMode = getSoftInputMode(context);
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(mode);
        return oldMode;
    }

    public static int getSoftInputMode(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Activity activity = (Activity) context;
        return activity.getWindow().getAttributes().softInputMode;
    }
}
