package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

/** Stand-in for the support library's AlertDialog: the platform's android.app.AlertDialog does the work. */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(@NonNull Context context) {
        super(context);
    }

    protected AlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Collects title, message or view, buttons and cancelability, and makes the dialog with them. */
    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(@NonNull Context context) {
            this(context, 0);
        }

        public Builder(@NonNull Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @NonNull
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        @NonNull
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, themeResId);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // When the dialog is cancelable, the support builder also calls
            // setCanceledOnTouchOutside(true). This stub sets only setCancelable and leaves
            // touches outside the dialog to the platform default.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
