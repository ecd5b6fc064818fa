/*
 * Builds a centred vertical column of icon, single-line password field, hidden error text and open
 * button, padded 16 dp on each side. Both the keyboard's done action and the button call submit,
 * which passes the field's current text to the listener if one is set. The kept theme lets
 * showPasswordError tint the field's underline in the error colour, and calling
 * setThemeConfiguration again restores the floating hint colour.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;

/**
 * Asks for the password of a protected document, in the colours of its theme configuration. The
 * listener gets what was entered; a wrong password is refused with the error shown and the field
 * cleared.
 */
public class PSPDFPasswordView extends LinearLayout {

    @NonNull private final ImageView iconView;
    @NonNull private final EditText passwordField;
    @NonNull private final TextView errorView;
    @NonNull private PasswordViewThemeConfiguration theme;
    @Nullable private OnPasswordSubmitListener listener;

    public PSPDFPasswordView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels and truncates: at density 1.5 this gives 24 px, at 2.0 it gives
        // 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView);
        passwordField = new EditText(context);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(R.string.pspdf__password_hint);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setSingleLine(true);
        // Any editor action submits, whatever its actionId or key event; returning true reports it
        // handled.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        addView(passwordField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setText(R.string.pspdf__password_wrong);
        errorView.setVisibility(GONE);
        addView(errorView);
        Button openButton = new Button(context);
        openButton.setText(R.string.pspdf__password_open);
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        addView(openButton);
        // This default theme gives the theme field its first value, which showPasswordError reads,
        // so the call has to stay in the constructor.
        setThemeConfiguration(new PasswordViewThemeConfiguration.Builder(context).build());
    }

    public void setThemeConfiguration(@NonNull PasswordViewThemeConfiguration theme) {
        this.theme = theme;
        passwordField.setTextColor(theme.getColor());
        passwordField.setHintTextColor(theme.getHintColor());
        // Tinting the background recolours the field's underline; showPasswordError swaps this
        // tint for the error colour.
        passwordField.setBackgroundTintList(ColorStateList.valueOf(theme.getFloatingHintColor()));
        errorView.setTextColor(theme.getErrorColor());
        // An icon id of -1 hides the icon as GONE, so it takes no space in the column.
        if (theme.getIconResourceId() != -1) {
            iconView.setImageResource(theme.getIconResourceId());
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setOnPasswordSubmitListener(@Nullable OnPasswordSubmitListener listener) {
        this.listener = listener;
    }

    private void submit() {
        // With no listener the submission is dropped; the text may be empty.
        if (listener != null) {
            listener.onPasswordSubmit(this, passwordField.getText().toString());
        }
    }

    /** Refuses the password that was submitted: the field is cleared and the error shown. */
    public void showPasswordError() {
        // Clearing the text means the next submit sends only what is typed after the error.
        passwordField.setText("");
        passwordField.setBackgroundTintList(ColorStateList.valueOf(theme.getErrorColor()));
        errorView.setVisibility(VISIBLE);
    }

    /**
     * The view itself is passed so a listener can call showPasswordError on the view that sent the
     * wrong password.
     */
    public interface OnPasswordSubmitListener {
        void onPasswordSubmit(@NonNull PSPDFPasswordView view, @NonNull String password);
    }
}
