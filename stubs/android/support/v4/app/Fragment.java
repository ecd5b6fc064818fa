/*
 * Stand-in for the Android support library's Fragment (android.support.v4.app), which can't be had
 * here: a piece of an activity with its own view and lifecycle, driven by the FragmentManager
 * stand-in of its AppCompatActivity. Only what the tree calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentManager fragmentManager;
    Bundle arguments;
    Bundle savedState;
    String tag;
    int containerId;
    View view;
    boolean created;
    boolean started;
    boolean resumed;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Activity getActivity() {
        return fragmentManager == null ? null : fragmentManager.host;
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * A fragment that is not added gets a NullPointerException here, unlike the support library,
     * which throws IllegalStateException.
     */
    public final Resources getResources() {
        return getActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public final boolean isAdded() {
        return fragmentManager != null;
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final String getTag() {
        return tag;
    }

    public View getView() {
        return view;
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
