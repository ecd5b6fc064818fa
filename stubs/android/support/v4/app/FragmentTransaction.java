/*
 * Stand-in for the Android support library's FragmentTransaction (android.support.v4.app), which
 * can't be had here: collects adds and removes, and hands them to its FragmentManager on commit.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public final class FragmentTransaction {

    private final FragmentManager manager;
    final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.addFragment(fragment, containerId, tag);
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                manager.removeFragment(fragment);
            }
        });
        return this;
    }

    /** Runs the operations later on the main thread, or at once through executePendingTransactions. */
    public int commit() {
        manager.enqueue(this);
        // Always 0, where the support library returns a negative number without addToBackStack.
        return 0;
    }
}
