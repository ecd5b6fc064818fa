/*
 * Rx action that ignores the value it receives and clears the controller's selection, notifying
 * listeners, with the without-save flag off.
 */
package com.pspdfkit.framework;

import rx.functions.Action1;

public final class DeselectOnErrorAction implements Action1<Object> {
    final SelectionController selectionController;

    public DeselectOnErrorAction(SelectionController selectionController) {
        this.selectionController = selectionController;
    }

    @Override
    public final void call(Object o) {
        selectionController.deselect(true, false);
    }
}
