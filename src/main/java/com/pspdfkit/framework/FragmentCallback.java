package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Callback interface for fragments which should be able to re-assign references (e.g. a sibling fragment) after orientation change.
 */
public interface FragmentCallback {

    /**
     * Returning false from restoreState makes CallbackFragment keep the bundle and retry when a
     * callback is next set.
     */
    void saveState(@NonNull final Bundle bundle);

    /**
     * @param savedInstanceState Data to be initialised.
     * @return If init was done
     */
    boolean restoreState(@NonNull final Bundle savedInstanceState);

}
