package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TextFormatter {

    /**
     * Append an ellipsis to the specified string resource.
     *
     * @param context The context used to resolve the string.
     * @param stringResource The string resource to append the ellipsis to.
     * @return The resolved string with the appended ellipsis.
     */
    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int stringResource) {
        return context.getString(stringResource).concat("\u2026");
    }

    @NonNull
    public static String getCurrentDateTime(@NonNull Context context) {
        // Both formats follow the user's locale and 12/24-hour device settings.
        final DateFormat mediumDateFormat = android.text.format.DateFormat.getDateFormat(context);
        final DateFormat shortTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

        final Calendar calendar = Calendar.getInstance();
        final Date time = calendar.getTime();

        // Date and time come from one instant, so they cannot disagree across a minute boundary.
        return String.format("%s, %s", mediumDateFormat.format(time), shortTimeFormat.format(time));
    }
}
