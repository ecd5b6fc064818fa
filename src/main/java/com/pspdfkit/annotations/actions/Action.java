package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** What a link or outline entry does when chosen. */
public abstract class Action {
    /**
     * Each subclass returns one fixed kind.
     */
    @NonNull
    public abstract ActionType getType();
}
