package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Small shared helpers. */
public final class ColorHelper {
    /** Equal, or both null. */
    public static boolean areEqual(@Nullable Object a, @Nullable Object b) {
        // A null never equals a non-null value, and two nulls count as equal; equals only runs on
        // a non-null a.
        return a == null ? b == null : a.equals(b);
    }

    /** MD5 of the data, as lowercase hex. */
    @NonNull
    public static String computeHash(@NonNull byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte becomes exactly two lowercase hex digits, negative bytes included, so
                // the 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is among the algorithms every Java platform must offer, so this is not expected
            // to be reached.
            throw new IllegalStateException(e);
        }
    }

    /** The parts that are not empty, joined by the separator. */
    @NonNull
    public static String join(@NonNull String separator, @Nullable String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                // The separator goes only between kept parts: join(",", "a", null, "", "b") gives
                // "a,b".
                joined.append(joined.length() > 0 ? separator : "").append(part);
            }
        }
        return joined.toString();
    }

    /**
     * Whether the text has characters that a free text annotation's font can't show: those outside
     * the basic multilingual plane (emoji and the like), written as surrogate pairs.
     */
    public static boolean needsFiltering(@NonNull CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            // Both halves of a pair are surrogates, and so is a lone half; any one of them is
            // enough.
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The text without the characters that {@link #needsFiltering} looks for. */
    @NonNull
    public static String filterText(@NonNull String text) {
        StringBuilder filtered = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Both halves of each pair are dropped, so no half pair is left behind.
            if (!Character.isSurrogate(text.charAt(i))) {
                filtered.append(text.charAt(i));
            }
        }
        return filtered.toString();
    }

    /** The colour with its alpha multiplied by the given fraction. */
    public static int applyAlpha(int color, float alpha) {
        // The unsigned shift keeps alpha in 0..255; for example, 0x80FF0000 with 0.5 gives 128 *
        // 0.5 = 64, so 0x40FF0000.
        return (Math.round((color >>> 24) * alpha) << 24) | (color & 0xffffff);
    }
}
