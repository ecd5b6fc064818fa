package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

/**
 * Holds the three arguments that CallbackFragment.attach takes: fragment manager, tag and
 * callback. All fields are final.
 */
public final class CallbackRegistration {

    /**
     * @param fragmentManager The fragment manager.
     * @param tag             Tag for the fragment which is used to match up calls to the fragment.
     * @param callback        Callback to be notified about state save or restore.
     */
    public CallbackRegistration(@NonNull final FragmentManager fragmentManager,
                                @NonNull final String tag,
                                @NonNull final FragmentCallback callback) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.callback = callback;
    }

    @NonNull public final FragmentManager fragmentManager;
    @NonNull public final String          tag;
    @NonNull public final FragmentCallback callback;

}
