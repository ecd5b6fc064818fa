package com.pspdfkit.framework;

/** A test's own call that opens a licence feature, so the test begins behind its gate. */
public final class Licence {
    /**
     * The flag stays set in the shared cache until a test clears it, so tests that open a feature
     * clear the cache in their teardown.
     */
    public static void openFeature(String feature) {
        GlobalState.getCache().setFeature(feature, true);
    }
}
