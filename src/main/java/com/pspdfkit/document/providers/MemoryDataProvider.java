package com.pspdfkit.document.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pspdfkit.framework.ColorHelper;
import com.pspdfkit.framework.PDFLog;

/**
 * Data Provider access memory (RAM) directly.
 */
public class MemoryDataProvider implements Parcelable, DataProvider {
    /** Static cache for the PDF binary data of parcelled instances, keyed by their unique identifier.
     * Only the identifier is written into the parcel; the data itself stays in this cache until the
     * instance is restored from the parcel. */
    private static ArrayMap<String, byte[]> parcelDataCache = new ArrayMap<>();

    /** The unique identifier of this instance. */
    @Nullable
    private String uid = null;

    /** The full PDF binary data stored in a byte array. */
    @NonNull
    private byte[] data;

    /** The buffer that is used to read from the PDF binary data. */
    @NonNull
    private byte[] readBuffer = new byte[8192];

    /** Creator required by the {@link Parcelable} contract. */
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    public static final Parcelable.Creator<MemoryDataProvider> CREATOR = new Parcelable.Creator<MemoryDataProvider>() {
        @Override
        public final MemoryDataProvider createFromParcel(Parcel in) {
            return new MemoryDataProvider(in);
        }

        @Override
        public final MemoryDataProvider[] newArray(int size) {
            return new MemoryDataProvider[size];
        }
    };

    /** Restores an instance from a parcel. The PDF data is taken from the static cache using the identifier
     * stored in the parcel; if it is missing (e.g. after process death) an empty array is used instead. */
    protected MemoryDataProvider(Parcel in) {
        String identifier = in.readString();
        // The cached array is handed over once and then dropped, so a second restore from the same
        // parcel falls through to the empty-data branch.
        if (parcelDataCache.containsKey(identifier)) {
            this.data = parcelDataCache.get(identifier);
            parcelDataCache.remove(identifier);
        } else {
            PDFLog.logError(7, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            // An empty array keeps data non-null; getSize then reports zero.
            this.data = new byte[0];
        }
    }

    /**
     * Full data array of the pdf-file.
     *
     * @param data Full data array of the pdf-file.
     */
    public MemoryDataProvider(@NonNull byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("PDF data must not be null!");
        }
        this.data = data;
    }

    @NonNull
    @Override
    public byte[] read(long count, long offset) {
        // The buffer only grows and is reused across calls, so the returned array can be longer
        // than count and is overwritten by the next read.
        if (count > readBuffer.length) {
            readBuffer = new byte[(int)count];
        }

        // The long arguments are cast to int, so offsets or counts above Integer.MAX_VALUE do not
        // map onto the array.
        System.arraycopy(data, (int)offset, readBuffer, 0, (int)count);
        return readBuffer;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public String getUid() {
        if(uid == null) {
            // The hash is computed once and cached, so changes to the array afterwards do not
            // change the identifier.
            uid = ColorHelper.computeHash(data);
        }
        return uid;
    }

    @NonNull
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void release() {
        // Replacing the array rather than nulling it keeps the non-null field usable; later reads
        // past zero bytes will throw.
        data = new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String identifier = getUid();
        // Instances with identical data share one cache key, so the last write wins and the first
        // restore consumes it.
        parcelDataCache.put(identifier, data);
        dest.writeString(identifier);
    }
}
