/*
 * Builds a text ID from 8 bytes of the current time in milliseconds followed by 16 bytes from a
 * shared SecureRandom. Base64Modified turns those 24 bytes into exactly 32 characters, since 24
 * divides evenly by 3.
 */
package de.dorsalin.android.tracking.impl;

import java.security.SecureRandom;

public class RandomIdGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateID() {

        byte[] time = getTimeAsByteArray();
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        byte[] timeAndRandom = new byte[time.length + random.length];
        System.arraycopy(time, 0, timeAndRandom, 0, time.length);
        System.arraycopy(random, 0, timeAndRandom, time.length, random.length);
        return Base64Modified.encode(timeAndRandom);
    }

    private static byte[] getTimeAsByteArray() {
        // Wieviele Bytes benötigt der Zeitstempel
        int lengthInBytes = Long.SIZE / Byte.SIZE;

        // Aktuelle Zeit holen
        long time = System.currentTimeMillis();

        // Array initialisieren
        byte[] bytes = new byte[lengthInBytes];

        // In das Byte Array kopieren
        for (int i = 0; i < lengthInBytes; i++) {
            // Big-endian order: i = 0 shifts by 56 to take the highest byte first, and i = 7
            // shifts by 0.
            int rightShift = (lengthInBytes - 1 - i) * Byte.SIZE;
            long mask = 0xFF;
            bytes[i] = (byte) ((time >> rightShift) & mask);
        }
        return bytes;
    }
}
