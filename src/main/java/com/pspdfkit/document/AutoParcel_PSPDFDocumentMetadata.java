/*
 * Wraps one string-to-string metadata map and gives it value equality, hashing, a string form and
 * Android parceling. The constructor rejects a null map. Parcel reading goes through that same
 * constructor, so a parcel holding null fails with a NullPointerException.
 */
package com.pspdfkit.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.HashMap;

final class AutoParcel_PSPDFDocumentMetadata extends PSPDFDocumentMetadata {
    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<AutoParcel_PSPDFDocumentMetadata> CREATOR = new Parcelable.Creator<AutoParcel_PSPDFDocumentMetadata>() {
        @Override
        public final AutoParcel_PSPDFDocumentMetadata createFromParcel(Parcel parcel) {
            return new AutoParcel_PSPDFDocumentMetadata(parcel);
        }

        @Override
        public final AutoParcel_PSPDFDocumentMetadata[] newArray(int size) {
            return new AutoParcel_PSPDFDocumentMetadata[size];
        }
    };
    /**
     * Passed to readValue so that the map's classes resolve through this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcel_PSPDFDocumentMetadata.class.getClassLoader();
    /**
     * Stored as given and returned as-is by getMetadata, so changes a caller makes to the map show
     * up in equals, hashCode and toString.
     */
    private final HashMap<String, String> metadata;

    AutoParcel_PSPDFDocumentMetadata(HashMap<String, String> metadata) {
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        } else {
            this.metadata = metadata;
            return;
        }
    }

    @NonNull
    public HashMap<String, String> getMetadata() {
        return this.metadata;
    }

    public String toString() {
        return new StringBuilder("PSPDFDocumentMetadata{metadata=").append(this.metadata).append("}").toString();
    }

    public boolean equals(Object other) {
        boolean result;
        if (other != this) {
            // Any subclass of the abstract metadata type can be equal to this, because only the
            // maps are compared.
            if (!(other instanceof PSPDFDocumentMetadata)) {
                result = false;
            } else {
                if (!this.metadata.equals(((PSPDFDocumentMetadata) other).getMetadata())) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    public int hashCode() {
        // Depends only on the map, which keeps it consistent with equals.
        return (this.metadata.hashCode() ^ 1000003);
    }

    private AutoParcel_PSPDFDocumentMetadata(Parcel parcel)
    {
        // readValue returns Object, so this raw cast fails with ClassCastException if the parcel
        // holds a non-map value.
        this(((HashMap) parcel.readValue(classLoader)));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue tags the value's type, which is what lets readValue in the parcel constructor
        // restore it; the two must stay paired.
        parcel.writeValue(this.metadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
