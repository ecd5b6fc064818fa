/*
 * Stand-in for the Android support library's FragmentManager (android.support.v4.app), which can't
 * be had here: keeps the fragments of an AppCompatActivity, moves them through the activity's
 * lifecycle, puts their views into their containers, and saves them into the activity's state so
 * that they come back, as new instances of the same classes, when the activity is recreated.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private static final String STATE_KEY = "android:support:fragments";

    final Activity host;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean viewsReady;
    private boolean started;
    private boolean resumed;

    public FragmentManager(Activity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        while (!pending.isEmpty()) {
            for (Runnable op : pending.remove(0).ops) {
                op.run();
            }
        }
        return any;
    }

    public Fragment findFragmentByTag(String tag) {
        // Returns the first match in the order the fragments were added, unlike the support
        // library, which searches the newest first.
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        // Returns the first fragment added to the container, where the support library gives the
        // most recently added one; an id of 0 never matches.
        for (Fragment fragment : fragments) {
            if (fragment.containerId == id && id != 0) {
                return fragment;
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(new Runnable() {
            @Override
            public void run() {
                executePendingTransactions();
            }
        });
    }

    void addFragment(Fragment fragment, int containerId, String tag) {
        // Adding a fragment again is silently ignored here, unlike the support library, which
        // throws IllegalStateException for a fragment that is already added.
        if (fragments.contains(fragment)) {
            return;
        }
        fragment.fragmentManager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragments.add(fragment);
        fragment.onAttach(host);
        fragment.onCreate(fragment.savedState);
        fragment.created = true;
        if (viewsReady) {
            createView(fragment);
        }
        if (started) {
            start(fragment);
        }
        if (resumed) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    void removeFragment(Fragment fragment) {
        if (!fragments.remove(fragment)) {
            return;
        }
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        if (fragment.started) {
            fragment.started = false;
            fragment.onStop();
        }
        destroy(fragment);
    }

    private void createView(Fragment fragment) {
        if (fragment.view != null || fragment.containerId == 0) {
            return;
        }
        ViewGroup container = (ViewGroup) host.findViewById(fragment.containerId);
        View view = fragment.onCreateView(LayoutInflater.from(host), container, fragment.savedState);
        if (view != null) {
            fragment.view = view;
            if (container != null) {
                container.addView(view);
            }
            fragment.onViewCreated(view, fragment.savedState);
        }
    }

    private void start(Fragment fragment) {
        if (!fragment.started) {
            fragment.started = true;
            fragment.onStart();
        }
    }

    private void destroy(Fragment fragment) {
        if (fragment.view != null) {
            fragment.onDestroyView();
            if (fragment.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
            }
            fragment.view = null;
        }
        fragment.onDestroy();
        fragment.created = false;
        fragment.fragmentManager = null;
    }

    /** Called from the activity's onCreate: brings back the fragments saved with the activity. */
    public void dispatchCreate(Bundle savedInstanceState) {
        ArrayList<Bundle> saved = savedInstanceState == null ? null : savedInstanceState.<Bundle>getParcelableArrayList(STATE_KEY);
        if (saved == null) {
            return;
        }
        for (Bundle state : saved) {
            try {
                Fragment fragment = (Fragment) Class.forName(state.getString("class"), true, host.getClassLoader())
                        .getConstructor().newInstance();
                fragment.arguments = state.getBundle("arguments");
                fragment.savedState = state.getBundle("state");
                addFragment(fragment, state.getInt("container"), state.getString("tag"));
            } catch (ReflectiveOperationException e) {
                // A saved class without a public no-argument constructor fails here with
                // IllegalStateException, where the support library throws
                // Fragment.InstantiationException.
                throw new IllegalStateException("Unable to recreate fragment " + state.getString("class"), e);
            }
        }
    }

    /** Called from the activity's onStart, once its content view exists. */
    public void dispatchStart() {
        executePendingTransactions();
        viewsReady = true;
        started = true;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            createView(fragment);
            start(fragment);
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    public void dispatchPause() {
        resumed = false;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.resumed = false;
            fragment.onPause();
        }
    }

    public void dispatchStop() {
        started = false;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.started = false;
            fragment.onStop();
        }
    }

    public void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            destroy(fragment);
        }
        fragments.clear();
    }

    /** Called from the activity's onSaveInstanceState. */
    public void saveAllState(Bundle outState) {
        ArrayList<Bundle> saved = new ArrayList<>();
        for (Fragment fragment : fragments) {
            Bundle state = new Bundle();
            Bundle fragmentState = new Bundle();
            fragment.onSaveInstanceState(fragmentState);
            state.putString("class", fragment.getClass().getName());
            state.putString("tag", fragment.tag);
            state.putInt("container", fragment.containerId);
            state.putBundle("arguments", fragment.arguments);
            state.putBundle("state", fragmentState);
            saved.add(state);
        }
        outState.putParcelableArrayList(STATE_KEY, saved);
    }
}
