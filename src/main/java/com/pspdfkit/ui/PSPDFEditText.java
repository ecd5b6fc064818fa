/*
 * Forwards three things to one optional listener: the text after each edit, each key-down event,
 * and the moment a shown error is cleared. The text watcher is attached in the constructor, so it
 * is in place before any listener is set. Each callback reads the listener field when the event
 * happens, so a later setter call takes effect at once.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** A text field that tells its listener of text changes, key presses and of its error being taken away. */
public class PSPDFEditText extends EditText {

    public interface PSPDFEditTextListener {
        void afterTextChanged(Editable editable);

        void onErrorDismissed();

        void onKeyPress(int keyCode, KeyEvent event);
    }

    /**
     * Holds one listener; setting another replaces it, and null silences every callback.
     */
    @Nullable private PSPDFEditTextListener listener;

    public PSPDFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.afterTextChanged(editable);
                }
            }
        });
    }

    public void setPSPDFEditTextListener(@Nullable PSPDFEditTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void setError(CharSequence error) {
        // Worked out before super.setError replaces the error. It is true only when an existing
        // error is cleared: setError("Required") followed by setError(null) reports a dismissal,
        // but setting a new error or clearing when none was shown does not.
        boolean dismissed = error == null && getError() != null;
        super.setError(error);
        if (dismissed && listener != null) {
            listener.onErrorDismissed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener sees the key before the base handling, and its presence never changes the
        // returned value.
        if (listener != null) {
            listener.onKeyPress(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
