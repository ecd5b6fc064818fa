/*
 * Stand-in for the Android support library's AppCompatDialogFragment (android.support.v7.app), which
 * can't be had here: the support DialogFragment stand-in, whose platform dialog already has the
 * look the app's theme gives it.
 */
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
