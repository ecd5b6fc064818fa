/*
 * An action that carries one page index, fixed when constructed, and reports GOTO; toString prints
 * that index.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** Action that goes to a page. */
public class GoToAction extends Action {
    private final int pageIndex;

    public GoToAction(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoToAction{pageIndex=" + pageIndex + '}';
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }
}
