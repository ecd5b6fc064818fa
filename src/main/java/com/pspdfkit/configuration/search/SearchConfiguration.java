/*
 * An abstract Parcelable value type whose implementation AutoParcel generates; the result limit is
 * a nullable Integer, unlike the other settings.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import auto.parcel.AutoParcel;

/**
 * Settings of the document search.
 */
@AutoParcel
public abstract class SearchConfiguration implements Parcelable {

    public abstract int getStartSearchChars();

    public abstract int getSnippetLength();

    public abstract boolean isStartSearchOnCurrentPage();

    @Nullable
    public abstract Integer getMaxSearchResults();
}
