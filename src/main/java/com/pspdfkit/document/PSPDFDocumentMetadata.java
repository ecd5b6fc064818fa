/*
 * Abstract base for document metadata held as a string map keyed by the info-dictionary names
 * listed as constants. The getters look those keys up, static helpers convert between PDF date
 * strings and Calendar through native date utilities, and the factory builds the concrete
 * parcelable implementation after replacing a null map with an empty one.
 */
package com.pspdfkit.document;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeDateUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public abstract class PSPDFDocumentMetadata implements Parcelable
{
    public static final String PDF_METADATA_AUTHOR = "Author";
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";
    public static final String PDF_METADATA_CREATOR = "Creator";
    public static final String PDF_METADATA_KEYWORDS = "Keywords";
    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";
    public static final String PDF_METADATA_PRODUCER = "Producer";
    public static final String PDF_METADATA_SUBJECT = "Subject";
    public static final String PDF_METADATA_TITLE = "Title";
    
    @Nullable
    public static Calendar pdfDateToDate(@NonNull final String pdfDate) {
        // Returns null for null input and when native parsing yields no date.
        if (pdfDate == null) {
            return null;
        }
        final Date date = NativeDateUtilities.stringToPdfDate(pdfDate);
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale; only the instant comes from
        // the parsed date.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    
    @Nullable
    public static String dateToPdfDate(@Nullable final Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // Only the calendar's instant from getTime() is passed on; its own time-zone setting is
        // not.
        return NativeDateUtilities.pdfDateToString(calendar.getTime());
    }
    
    @Nullable
    public String getTitle() {
        // Literal keys equal the constants above; the result is null when a key is absent.
        return this.getMetadata().get("Title");
    }
    
    @Nullable
    public String getAuthor() {
        return this.getMetadata().get("Author");
    }
    
    @Nullable
    public String getSubject() {
        return this.getMetadata().get("Subject");
    }
    
    @Nullable
    public String getKeywords() {
        return this.getMetadata().get("Keywords");
    }
    
    @Nullable
    public String getCreator() {
        return this.getMetadata().get("Creator");
    }
    
    @Nullable
    public String getProducer() {
        return this.getMetadata().get("Producer");
    }
    
    @Nullable
    public String getCreationDate() {
        // Returned as the raw stored string; pdfDateToDate turns it into a Calendar.
        return this.getMetadata().get("CreationDate");
    }
    
    @Nullable
    public String getModificationDate() {
        return this.getMetadata().get("ModDate");
    }
    
    @NonNull
    public abstract HashMap<String, String> getMetadata();
    
    @NonNull
    public static PSPDFDocumentMetadata create(@NonNull final HashMap<String, String> metadata) {
        // Substituting an empty map keeps the concrete constructor's null check from firing; a
        // non-null map is stored as-is, not copied.
        HashMap<String, String> nonNullMetadata = metadata;
        if (metadata == null) {
            nonNullMetadata = new HashMap<String, String>();
        }
        return new AutoParcel_PSPDFDocumentMetadata(nonNullMetadata);
    }
}
