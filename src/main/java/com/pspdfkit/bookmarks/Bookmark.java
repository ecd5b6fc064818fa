package com.pspdfkit.bookmarks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/** A bookmark on a page, with an optional name and sort key. */
public final class Bookmark {
    @Nullable private final Integer pageIndex;
    @Nullable private String name;
    @Nullable private Integer sortKey;
    /**
     * Random per instance and never passed in, so a bookmark rebuilt from the same values gets a
     * new UUID. Equality stays identity.
     */
    @NonNull private final UUID uuid = UUID.randomUUID();

    public Bookmark(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }

    /** Tells this bookmark apart from all others. */
    @NonNull
    public UUID getUuid() {
        return uuid;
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

    /**
     * Takes an int, so once set the key cannot be cleared back to null.
     */
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}
