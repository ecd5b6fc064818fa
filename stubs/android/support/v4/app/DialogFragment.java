/*
 * Stand-in for the Android support library's DialogFragment (android.support.v4.app), which can't
 * be had here: a fragment shown in a platform Dialog. show() adds it to a FragmentManager; when it
 * starts, its dialog is made (onCreateDialog) with the fragment's view as content and shown;
 * dismiss() closes the dialog and removes the fragment. setupDialog() may give the dialog its content.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;

    private int style = STYLE_NORMAL;
    private int theme;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        // The theme is kept as given. The library instead switches STYLE_NO_FRAME to a frameless
        // panel theme.
        this.theme = theme;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = onCreateDialog(savedState);
            setupDialog(dialog, style);
            View content = onCreateView(LayoutInflater.from(dialog.getContext()), null, savedState);
            if (content != null) {
                view = content;
                dialog.setContentView(content);
                onViewCreated(content, savedState);
            }
            dialog.setOnDismissListener(this);
        }
        dialog.show();
    }

    /** Sets the dialog up for the style; subclasses may also give it its content here. */
    public void setupDialog(Dialog dialog, int style) {
        if (style == STYLE_NO_TITLE || style == STYLE_NO_FRAME) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public void onStop() {
        if (dialog != null) {
            dialog.hide();
        }
        super.onStop();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /** Called when the dialog is cancelled; the dialog is dismissed after it, which calls onDismiss. */
    public void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }
}
