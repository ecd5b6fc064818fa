package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

/** Stand-in for the native engine's PDF date conversion ("D:YYYYMMDDHHmmSSOHH'mm'"), done by PDFBox. */
public final class NativeDateUtilities {
    @Nullable
    public static Date stringToPdfDate(@NonNull String pdfDate) {
        Calendar calendar = DateConverter.toCalendar(pdfDate);
        return calendar != null ? calendar.getTime() : null;
    }

    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
