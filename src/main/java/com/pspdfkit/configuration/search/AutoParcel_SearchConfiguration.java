/*
 * Carries four search settings: the number of characters typed before a search starts, the snippet
 * length, whether searching begins on the current page, and an optional cap on results. The values
 * are fixed at construction and travel through a Parcel by way of writeToParcel and CREATOR, which
 * share one field order. maxSearchResults is a boxed Integer, so null stays a distinct value
 * through equals, hashCode and parcelling.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

final class AutoParcel_SearchConfiguration extends SearchConfiguration {

    private final int startSearchChars;
    private final int snippetLength;
    private final boolean startSearchOnCurrentPage;
    /**
     * May be null, and it is the only nullable field; each method below handles the null case
     * separately.
     */
    private final Integer maxSearchResults;

    AutoParcel_SearchConfiguration(
            int startSearchChars,
            int snippetLength,
            boolean startSearchOnCurrentPage,
            Integer maxSearchResults) {
        this.startSearchChars = startSearchChars;
        this.snippetLength = snippetLength;
        this.startSearchOnCurrentPage = startSearchOnCurrentPage;
        this.maxSearchResults = maxSearchResults;
    }

    @Override
    public int getStartSearchChars() {
        return startSearchChars;
    }

    @Override
    public int getSnippetLength() {
        return snippetLength;
    }

    @Override
    public boolean isStartSearchOnCurrentPage() {
        return startSearchOnCurrentPage;
    }

    @Nullable
    @Override
    public Integer getMaxSearchResults() {
        return maxSearchResults;
    }

    @Override
    public String toString() {
        return "SearchConfiguration{"
                + "startSearchChars=" + startSearchChars + ", "
                + "snippetLength=" + snippetLength + ", "
                + "startSearchOnCurrentPage=" + startSearchOnCurrentPage + ", "
                + "maxSearchResults=" + maxSearchResults
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SearchConfiguration) {
            SearchConfiguration that = (SearchConfiguration) o;
            // The three primitive fields are compared with ==. The nullable cap is compared
            // null-safely: two nulls are equal, and a null never equals a set value.
            return (this.startSearchChars == that.getStartSearchChars())
                    && (this.snippetLength == that.getSnippetLength())
                    && (this.startSearchOnCurrentPage == that.isStartSearchOnCurrentPage())
                    && ((this.maxSearchResults == null) ? (that.getMaxSearchResults() == null) : this.maxSearchResults.equals(that.getMaxSearchResults()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.startSearchChars;
        h$ *= 1000003;
        h$ ^= this.snippetLength;
        h$ *= 1000003;
        // A boolean mixes in 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        h$ ^= this.startSearchOnCurrentPage ? 1231 : 1237;
        h$ *= 1000003;
        // A null cap contributes 0, the same as a cap of 0 whose Integer hash is 0. The two
        // therefore hash alike, but equals still tells them apart.
        h$ ^= (this.maxSearchResults == null) ? 0 : this.maxSearchResults.hashCode();
        return h$;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.startSearchChars);
        dest.writeValue(this.snippetLength);
        dest.writeValue(this.startSearchOnCurrentPage);
        // writeValue accepts null and records it with its own tag, so a missing cap is read back
        // as null.
        dest.writeValue(this.maxSearchResults);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final ClassLoader classLoader = AutoParcel_SearchConfiguration.class.getClassLoader();

    public static final Parcelable.Creator<AutoParcel_SearchConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_SearchConfiguration>() {
        @Override
        public AutoParcel_SearchConfiguration createFromParcel(Parcel in) {
            // Delegates to the private Parcel constructor, which reads the fields back in write
            // order.
            return new AutoParcel_SearchConfiguration(in);
        }

        @Override
        public AutoParcel_SearchConfiguration[] newArray(int size) {
            return new AutoParcel_SearchConfiguration[size];
        }
    };

    /**
     * The first three casts unbox into int and boolean parameters. The last stays an Integer, so a
     * null read back passes through unchanged.
     */
    private AutoParcel_SearchConfiguration(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Boolean) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

}
