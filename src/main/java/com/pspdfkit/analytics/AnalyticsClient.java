package com.pspdfkit.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

/** Receives the analytics events the library sends. */
public interface AnalyticsClient {
    /**
     * Both arguments are declared non-null.
     */
    void onEvent(@NonNull String name, @NonNull Bundle data);
}
