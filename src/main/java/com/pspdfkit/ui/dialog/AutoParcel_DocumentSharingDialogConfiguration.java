/*
 * Holds the settings for a document sharing dialog as an immutable value: a title, a positive
 * button text, a current page, a page count and an initial document name. Instances compare and
 * hash by all five fields. They also travel through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor reads them back in that same order
 * through the main constructor, so parcelled data passes the same null checks.
 */
package com.pspdfkit.ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.Objects;

final class AutoParcel_DocumentSharingDialogConfiguration extends DocumentSharingDialogConfiguration {

  /**
   * Class loader handed to every Parcel.readValue call when rebuilding an instance.
   */
  private static final ClassLoader CL = AutoParcel_DocumentSharingDialogConfiguration.class.getClassLoader();

  private final String dialogTitle;
  private final String positiveButtonText;
  private final int currentPage;
  private final int documentPages;
  private final String initialDocumentName;

  AutoParcel_DocumentSharingDialogConfiguration(
      String dialogTitle,
      String positiveButtonText,
      int currentPage,
      int documentPages,
      String initialDocumentName) {
    // The three strings must be non-null because equals and hashCode call methods on them without
    // checking.
    if (dialogTitle == null) {
      throw new NullPointerException("Null dialogTitle");
    }
    this.dialogTitle = dialogTitle;
    if (positiveButtonText == null) {
      throw new NullPointerException("Null positiveButtonText");
    }
    this.positiveButtonText = positiveButtonText;
    // The page values are stored as given; nothing here enforces the non-negative range the
    // getters declare.
    this.currentPage = currentPage;
    this.documentPages = documentPages;
    if (initialDocumentName == null) {
      throw new NullPointerException("Null initialDocumentName");
    }
    this.initialDocumentName = initialDocumentName;
  }

  @Override
  @NonNull
  public String getDialogTitle() {
    return dialogTitle;
  }

  @Override
  @NonNull
  public String getPositiveButtonText() {
    return positiveButtonText;
  }

  @Override
  @IntRange(from = 0)
  public int getCurrentPage() {
    return currentPage;
  }

  @Override
  @IntRange(from = 0)
  public int getDocumentPages() {
    return documentPages;
  }

  @Override
  @NonNull
  public String getInitialDocumentName() {
    return initialDocumentName;
  }

  @Override
  public String toString() {
    return "DocumentSharingDialogConfiguration{"
        + "dialogTitle=" + dialogTitle + ", "
        + "positiveButtonText=" + positiveButtonText + ", "
        + "currentPage=" + currentPage + ", "
        + "documentPages=" + documentPages + ", "
        + "initialDocumentName=" + initialDocumentName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DocumentSharingDialogConfiguration matches when all five getter values agree, not only
    // instances of this class.
    if (o instanceof DocumentSharingDialogConfiguration) {
      DocumentSharingDialogConfiguration that = (DocumentSharingDialogConfiguration) o;
      return (this.dialogTitle.equals(that.getDialogTitle()))
           && (this.positiveButtonText.equals(that.getPositiveButtonText()))
           && (this.currentPage == that.getCurrentPage())
           && (this.documentPages == that.getDocumentPages())
           && (this.initialDocumentName.equals(that.getInitialDocumentName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing, so field order changes
    // the result. For example, the first step gives 1 * 1000003 = 1000003, which is then XOR-ed
    // with the title hash. Products wrap on int overflow.
    int h = 1;
    h *= 1000003;
    h ^= this.dialogTitle.hashCode();
    h *= 1000003;
    h ^= this.positiveButtonText.hashCode();
    h *= 1000003;
    h ^= this.currentPage;
    h *= 1000003;
    h ^= this.documentPages;
    h *= 1000003;
    h ^= this.initialDocumentName.hashCode();
    return h;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each entry with its type and boxes the ints as Integer, so this order must
    // match the reads in the Parcel constructor.
    dest.writeValue(this.dialogTitle);
    dest.writeValue(this.positiveButtonText);
    dest.writeValue(this.currentPage);
    dest.writeValue(this.documentPages);
    dest.writeValue(this.initialDocumentName);
  }

  /**
   * Android rebuilds instances from a Parcel through this public static CREATOR field.
   */
  public static final Parcelable.Creator<AutoParcel_DocumentSharingDialogConfiguration> CREATOR
      = new Parcelable.Creator<AutoParcel_DocumentSharingDialogConfiguration>() {
    @Override
    public AutoParcel_DocumentSharingDialogConfiguration createFromParcel(Parcel in) {
      return new AutoParcel_DocumentSharingDialogConfiguration(in);
    }

    @Override
    public AutoParcel_DocumentSharingDialogConfiguration[] newArray(int size) {
      return new AutoParcel_DocumentSharingDialogConfiguration[size];
    }
  };

  /**
   * The Integer values unbox into the int parameters, so a missing page entry fails with a
   * NullPointerException.
   */
  private AutoParcel_DocumentSharingDialogConfiguration(Parcel in) {
    this(
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (Integer) in.readValue(CL),
        (Integer) in.readValue(CL),
        (String) in.readValue(CL));
  }

}
