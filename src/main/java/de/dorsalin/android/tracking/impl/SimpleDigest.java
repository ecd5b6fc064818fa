/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte hash as 22 Base64Modified
 * characters: five triples give 20, and the leftover byte adds 2. A null input returns the literal
 * "NULL" instead of a hash.
 */
package de.dorsalin.android.tracking.impl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Einfacher Digest durch MD5
 * 
 */
public class SimpleDigest {
    private static final String ALGORITHM_MD5 = "MD5";

    private static final String CHARSET_UTF8 = "UTF-8";

    public static String digest(String value) {
        String result;
        if (value == null) {
            result = "NULL";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
                byte[] bytes = getBytesUTF8(value);
                byte[] hashValue = md.digest(bytes);
                result = Base64Modified.encode(hashValue);
            } catch (NoSuchAlgorithmException e) {
                // Checked exceptions are rethrown as IllegalStateException, so callers need no try
                // block for a missing MD5 or UTF-8.
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /**
     * Byte Array aus String erzeugen.
     * 
     * @param data
     *            Zu konvertierende Zeichenfolge
     * @return Byte-Array UTF-8
     */
    private static byte[] getBytesUTF8(String data) {
        byte[] bytes;
        try {
            bytes = data.getBytes(CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("No encoding " + CHARSET_UTF8, e);
        }
        return bytes;
    }
}
