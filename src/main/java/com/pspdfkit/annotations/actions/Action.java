package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** An action a PDF element (a link annotation, an outline entry) carries out. */
public abstract class Action {

    @NonNull
    public abstract ActionType getType();
}
