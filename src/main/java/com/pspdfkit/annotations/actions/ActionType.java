package com.pspdfkit.annotations.actions;

/** The kinds of {@link Action}. */
public enum ActionType {
    /**
     * GOTO matches GoToAction and NAMED matches NamedAction.
     */
    GOTO,
    URI,
    NAMED
}
