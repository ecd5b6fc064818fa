package com.pspdfkit.annotations.actions;

/** The kinds of action. */
public enum ActionType {
    GOTO, URI
}
