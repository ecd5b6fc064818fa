package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native engine's licence part. It makes and accepts no key: every feature is
 * refused, and its report says so.
 */
public final class NativeLicense {
    /** The licence report shown by the "pspdf:info" search term. */
    @NonNull
    public static String rawJsonString() {
        return "{\"licensed\":false,\"features\":[],\"note\":\"licence stand-in: no key is made or accepted, every feature is refused\"}";
    }

    /** Whether the licence holds a feature: never. */
    public static boolean hasFeature(@NonNull String feature) {
        return false;
    }
}
