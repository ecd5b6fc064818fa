package com.pspdfkit.ui;

import android.view.View;
import android.view.ViewGroup;

/** Finds views in a tree, for the tests and the examples that drive the viewer. */
public final class Views {
    /** The first view of the type in the tree, depth first, or null. */
    public static <T> T find(View view, Class<T> type) {
        // The root itself counts, so a root of the type is returned without looking at its
        // children. Children are searched in index order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
