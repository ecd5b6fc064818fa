/*
 * Right before the picker panel draws, animates it open from zero to its freshly laid-out height;
 * returning false cancels that frame's draw.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

final class AnnotationEditorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final NoteAnnotationEditor editor;

    AnnotationEditorPreDrawListener(NoteAnnotationEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onPreDraw() {
        editor.animateHeight(editor.pickers, View.VISIBLE, 0, editor.pickers.getHeight());
        return false;
    }
}
