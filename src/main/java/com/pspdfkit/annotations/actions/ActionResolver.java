package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** Carries out the actions of links and outline entries. */
public interface ActionResolver {
    /**
     * Receives every kind of action. Use getType to tell them apart.
     */
    void executeAction(@NonNull Action action);
}
