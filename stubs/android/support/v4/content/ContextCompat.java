/*
 * Stand-in for the Android support library's ContextCompat (not served by the registries): the
 * member the code calls, handed on to the platform's Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23 here, unlike the support library.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
