package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * When an activity is rotated, activity state can be saved in onSaveInstanceState and restored in onCreate. However, some state (e.g. instances of a fragment) can not be saved. This fragment
 * forwards state saving and restoring to a {@link FragmentCallback}.
 */
public final class CallbackFragment extends Fragment {

    /**
     * Adds a fragment to the given fragmentManager, or reuses the one already added under the tag.
     */
    @NonNull
    public static CallbackFragment attach(@NonNull final FragmentManager fragmentManager, @NonNull final String tag, @NonNull final FragmentCallback callback) {
        // Reuses the fragment already registered under the tag, such as one the framework
        // recreated after rotation, and gives it the new callback.
        CallbackFragment fragment = findByTag(fragmentManager, tag);
        if (fragment == null) {
            fragment = new CallbackFragment();
        }

        fragment.setCallback(callback);

        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(fragment, tag).commit();
            // commit is asynchronous. Executing now means the fragment is added before it is
            // returned.
            fragmentManager.executePendingTransactions();
        }

        return fragment;
    }

    /**
     * Connect callback only if current fragment is already present.
     * <p/>
     * This can be used when data from a fragment should be acquired e.g. on orientation change, but no new fragment should be created.
     */
    @Nullable
    public static CallbackFragment attachIfPresent(@NonNull final FragmentManager fragmentManager, @NonNull final String tag, @NonNull final FragmentCallback callback) {
        CallbackFragment fragment = findByTag(fragmentManager, tag);
        if (fragment != null) {
            fragment.setCallback(callback);
        }

        return fragment;
    }

    public static void detach(@NonNull final FragmentManager fragmentManager, @NonNull final String tag) {
        CallbackFragment fragment = findByTag(fragmentManager, tag);
        if (fragment == null) {
            return;
        }

        fragmentManager.beginTransaction().remove(fragment).commit();
        // Executed now so a following attach under the same tag does not find the fragment being
        // removed.
        fragmentManager.executePendingTransactions();
    }

    @Nullable
    private static CallbackFragment findByTag(@NonNull final FragmentManager fragmentManager, @NonNull final String tag) {
        return (CallbackFragment) fragmentManager.findFragmentByTag(tag);
    }

    @Nullable private FragmentCallback callback;
    @Nullable private Bundle           savedState;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The bundle is kept when there is no callback yet or restoreState returns false, so
            // setCallback can restore from it later.
            this.savedState = savedInstanceState;
            if (callback != null) {
                boolean success = callback.restoreState(savedInstanceState);
                if (success) {
                    savedState = null;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callback != null) {
            // The callback writes into the same bundle that comes back in onCreate.
            callback.saveState(outState);
        }
    }

    private void setCallback(@Nullable final FragmentCallback callback) {
        this.callback = callback;
        // savedState is cleared once a callback restores from it successfully.
        if (callback != null && savedState != null) {
            if (callback.restoreState(savedState)) {
                savedState = null;
            }
        }
    }
}
