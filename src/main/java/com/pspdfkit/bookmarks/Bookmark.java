package com.pspdfkit.bookmarks;

import android.support.annotation.Nullable;

/** A bookmark on a page, with an optional name and sort key. */
public final class Bookmark {
    @Nullable private final Integer pageIndex;
    @Nullable private String name;
    @Nullable private Integer sortKey;

    public Bookmark(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public Integer getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}
