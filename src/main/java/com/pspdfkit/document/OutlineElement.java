/*
 * Represents one node of an outline tree. Each element holds its own display values plus a list of
 * child elements, so a caller walks the whole outline by recursing through getChildren. Every
 * value is set once in the constructor and returned as stored.
 */
package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

import java.util.List;

/** One entry of a document's outline: title, colour, typeface style, action, page label and children. */
public final class OutlineElement {
    @NonNull private final String title;
    private final int color;
    private final int style;
    /**
     * Null when the entry has no action attached.
     */
    @Nullable private final Action action;
    /**
     * Null when the entry has no page label.
     */
    @Nullable private final String pageLabel;
    private final boolean expanded;
    /**
     * Kept by reference and non-null; an entry without children holds an empty list. Changes to
     * the passed list show through getChildren.
     */
    @NonNull private final List<OutlineElement> children;

    public OutlineElement(@NonNull String title, int color, int style, @Nullable Action action, @Nullable String pageLabel,
                          boolean expanded, @NonNull List<OutlineElement> children) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.action = action;
        this.pageLabel = pageLabel;
        this.expanded = expanded;
        this.children = children;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }

    @Nullable
    public Action getAction() {
        return action;
    }

    @Nullable
    public String getPageLabel() {
        return pageLabel;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns the stored list itself, so edits to it change this element's children.
     */
    @NonNull
    public List<OutlineElement> getChildren() {
        return children;
    }
}
