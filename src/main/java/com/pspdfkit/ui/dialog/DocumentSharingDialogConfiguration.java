package com.pspdfkit.ui.dialog;

import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import auto.parcel.AutoParcel;

/**
 * What the document sharing dialog shows: its title and button, the page range to offer and the
 * document name to start from.
 */
@AutoParcel
public abstract class DocumentSharingDialogConfiguration implements Parcelable {

    /**
     * AutoParcel generates the subclass that implements and parcels these getters.
     */
    @NonNull
    public abstract String getDialogTitle();

    @NonNull
    public abstract String getPositiveButtonText();

    /**
     * The current page may be 0, while the page count is at least 1.
     */
    @IntRange(from = 0)
    public abstract int getCurrentPage();

    @IntRange(from = 1)
    public abstract int getDocumentPages();

    @NonNull
    public abstract String getInitialDocumentName();
}
