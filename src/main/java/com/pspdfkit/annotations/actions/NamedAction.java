/*
 * An action that pairs a navigation command from the nested enum with an optional string and
 * reports NAMED. Both values are fixed when constructed, and toString prints the two of them.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Action naming a viewer command (page navigation); GOTOPAGE carries the page index as its string. */
public class NamedAction extends Action {

    public enum NamedActionType {
        FIRSTPAGE,
        LASTPAGE,
        PREVIOUSPAGE,
        NEXTPAGE,
        GOBACK,
        GOFORWARD,
        GOTOPAGE
    }

    @NonNull private final NamedActionType namedActionType;
    /**
     * Nothing ties this string to the command type, so any command may carry a string or null; a
     * null string prints as null in toString.
     */
    @Nullable private final String actionString;

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable String actionString) {
        this.namedActionType = namedActionType;
        this.actionString = actionString;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    @Nullable
    public String getActionString() {
        return actionString;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    @NonNull
    @Override
    public String toString() {
        return "NamedAction{" + namedActionType + ", '" + actionString + "'}";
    }
}
