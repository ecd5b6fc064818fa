/*
 * Converts bytes to text and back with a Base64 alphabet whose last two symbols are '*' and '_'
 * instead of '+' and '/'. A static block builds two lookup tables once: VALUE_TO_CHAR is used by
 * encode and CHAR_TO_VALUE by decode. encode never writes '=' padding, and decode simply skips any
 * character outside the alphabet.
 */
package de.dorsalin.android.tracking.impl;

public class Base64Modified {
    public static final boolean DEBUGGING = false;

    /**
     * Index is a 6-bit value: A-Z give 0-25, a-z 26-51, 0-9 52-61, '*' 62 and '_' 63.
     */
    private static final char[] VALUE_TO_CHAR;

    private static final int[] CHAR_TO_VALUE;

    /**
     * Marker in CHAR_TO_VALUE; decode skips any character mapped to it, such as '=', '+', '/' or
     * whitespace.
     */
    private static final int IGNORE = -1;

    private static final char SPECIAL_CHAR_1 = '*';

    private static final char SPECIAL_CHAR_2 = '_';

    static {
        // The three ranges and two symbols fill exactly 26 + 26 + 10 + 2 = 64 slots, so one more
        // symbol would overflow this array.
        char[] valueToChar = new char[64];
        int[] charToValue = new int[256];
        int idx = 0;

        // A to Z
        for (int i = 0; i <= ('Z' - 'A'); i++)
            valueToChar[idx++] = (char) ('A' + i);

        // a to z
        for (int i = 0; i <= ('z' - 'a'); i++)
            valueToChar[idx++] = (char) ('a' + i);

        // 0 to 9
        for (int i = 0; i <= ('9' - '0'); i++)
            valueToChar[idx++] = (char) ('0' + i);

        // frei wählbare Zeichen
        valueToChar[idx++] = SPECIAL_CHAR_1;
        valueToChar[idx++] = SPECIAL_CHAR_2;

        // Every slot must hold IGNORE before the alphabet is mapped, since a default 0 would
        // decode unknown characters as 'A'.
        for (int i = 0; i < charToValue.length; i++)
            charToValue[i] = IGNORE;

        for (int i = 0; i < valueToChar.length; i++) {
            charToValue[valueToChar[i]] = i;
        }

        // Assign to "real" variables
        VALUE_TO_CHAR = valueToChar;
        CHAR_TO_VALUE = charToValue;
    }

    /**
     * Feeds each accepted character's 6 bits into a four-state machine, where four characters
     * yield three bytes and the state tracks how many bits of the current byte are still open. An
     * empty string yields an empty array, and null throws NullPointerException at length().
     */
    public static byte[] decode(String encoded) {
        int unpaddedLength = encoded.length();
        // Only an upper bound, because skipped characters are counted too; e.g. 6 characters give
        // ceil(1.5) * 3 = 6 slots.
        int outputLength = (int) Math.ceil(unpaddedLength / 4.0) * 3;
        byte[] output = new byte[outputLength];
        int bufferCnt = 0;
        int state = 0;
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            // Codes above 255 would index past CHAR_TO_VALUE, so they are skipped first.
            if (c < 0 || c > 255)
                continue;
            int bits = CHAR_TO_VALUE[c];
            if (bits == IGNORE)
                continue;

            switch (state) {
            case 0:
                output[bufferCnt++] = (byte) (bits << 2);
                state = 1;
                break;
            case 1:
                // The top 2 bits complete the previous byte, and the low 4 bits start the next
                // one, with the cast dropping whatever is shifted above 8 bits.
                output[bufferCnt - 1] |= (bits >> 4);
                output[bufferCnt++] = (byte) (bits << 4);
                state = 2;
                break;
            case 2:
                output[bufferCnt - 1] |= (bits >> 2);
                output[bufferCnt++] = (byte) (bits << 6);
                state = 3;
                break;
            case 3:
                output[bufferCnt - 1] |= bits;
                state = 0;
            }
        }

        // A trailing partial group leaves a started byte holding only filler bits, so it is
        // dropped. Example: "TQ" gives 0x4C from 'T', then 'Q' ORs in 1 to make 0x4D and starts a
        // byte 0; state is 2, so only 0x4D is kept.
        if (state != 0)
            bufferCnt--;
        if (outputLength == bufferCnt)
            return output;
        byte[] decoded = new byte[bufferCnt];
        System.arraycopy(output, 0, decoded, 0, bufferCnt);
        return decoded;
    }

    /**
     * Packs each full triple into a 24-bit number and writes its four 6-bit groups, highest first.
     * One or two leftover bytes give 2 or 3 symbols with no padding, and a null array throws
     * NullPointerException.
     */
    public static String encode(byte[] b) {
        int outputLength = (b.length + 2) / 3 * 4;

        StringBuilder out = new StringBuilder(outputLength);

        int i = b.length / 3 * 3;
        int leftover = b.length - i;

        for (int j = 0; j < i; j += 3) {
            // & 0xFF stops negative bytes from sign-extending. Example: 'M', 'a', 'n' (77, 97,
            // 110) give 0x4D616E, whose groups 19, 22, 5 and 46 become "TWFu".
            int combined = ((b[j + 0] & 0xFF) << 8 | (b[j + 1] & 0xFF)) << 8 | (b[j + 2] & 0xFF);
            int combined_6 = (combined >>> 6);
            int combined_12 = (combined_6 >>> 6);

            out.append(VALUE_TO_CHAR[(combined_12 >>> 6) & 0x3f]);
            out.append(VALUE_TO_CHAR[combined_12 & 0x3f]);
            out.append(VALUE_TO_CHAR[combined_6 & 0x3f]);
            out.append(VALUE_TO_CHAR[combined & 0x3f]);
        }

        switch (leftover) {
        case 1:
            // The tail is zero-filled to a triple and encoded by a recursive call that has no
            // leftover, so recursion goes only one level deep. Example: 'M' encodes as "TQAA" and
            // is cut to "TQ".
            out.append(encode(new byte[] { b[i], 0, 0 }).substring(0, 2));
            break;
        case 2:
            out.append(encode(new byte[] { b[i], b[i + 1], 0 }).substring(0, 3));
            break;
        }
        return out.toString();
    }

    /**
     * Decodes fixed sample strings and prints each result using the platform default charset.
     */
    public static void main(String[] args) {

        String r;

        r = "cmVnaXN0ZXIfZGQ1NWNlYzJjZTU5YWNhNGU2NjQ3ZGNmYmM5MGRjMjceMTIyHGNvbnRlbnQfVGVzdHMvVGVzdHNlaXRlHGJpbGxpbmcfUi01MDEeSy0wMDEeR2VybWFueS83Lzc2L0thcmxzcnVoZS83NjEzMR4zMDAuMBxUYXJnZXQfcHJvZHVjdC1pbmZvLWRvd25sb2FkHmV4YW1wbGUucGRmHjEeZBxzY29udGFjdB9Db250YWN0RGF0YRxlY19FdmVudB92aWV3HlAtMTAwMx5FQ09OREEgTW9uaXRvciA1LjAwMC4wMDAgUEkeMTQ5LjkeRU1PUy9TaG9wcy9FTU9TIDUuMDAwLjAwMCBQSR4xHkVDT05EQR41LjAwMC4wMDAeU2hvcHMcc2VhcmNoH3F1ZXJ5U3RyaW5nHjQccGFnZUlkH1Rlc3RzL1Rlc3RzZWl0ZRxjdXN0b21NdWx0aUtleR9yb3cxY29sMR5yb3cxY29sMh1yb3cyY29sMR5yb3cyY29sMhxvcmRlclByb2Nlc3MfMV9XYXJlbmtvcmIcc2l0ZWlkH215c2hvcC5kZRxsb2dpbh9kZDU1Y2VjMmNlNTlhY2E0ZTY2NDdkY2ZiYzkwZGMyNx4wHGRvd25sb2FkH015RmlsZS56aXA";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzExNTJ4ODY0HHNpdGVpZB8wHGVtb3NWHzQwcHQcZW1fYWZmaWxpYXRlSWQfSW50ZXJuHG9zb3VyY2UfaW50ZXJuHHNvdXJjZR9pbnRlcm4ccGFnZUlkH0hvbWUgLSBIZXJyZW4gLSBLb2xsZWt0aW9uIC0gQnVzaW5lc3MtTG9vayAcc1BJHzEwHGxoVnQfNTIxOBxsaElkH0FBQUJJV1hONmpzNThxaXo4MUxnWFdSZ05PejFwMVZpHHZTHzIcdm1vbh8wHGNvbnRlbnQfQnVzaW5lc3MtTG9vayAtIFNlaXRlIDkgLSBiZWkgSGVpbmUuYXQ";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzExNTJ4ODY0HHNpdGVpZB8wHGVtb3NWHzQwcHQcZW1fYWZmaWxpYXRlSWQfSW50ZXJuHG9zb3VyY2UfaW50ZXJuHHNvdXJjZR9pbnRlcm4ccGFnZUlkH0hvbWUgLSBIZXJyZW4gLSBLb2xsZWt0aW9uIC0gQnVzaW5lc3MtTG9vayAcc1BJHzExHGxoVnQfMTU2NzIcbGhJZB9BQUFCSVdYTl9wMFhhbUVmQ1RXN09NMEZHeFpWdHQ3VBx2Ux8yHHZtb24fMBxjb250ZW50H0J1c2luZXNzLUxvb2sgLSBTZWl0ZSAxMCAtIGJlaSBIZWluZS5hdA";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzExNTJ4ODY0HHNpdGVpZB8wHGVtb3NWHzQwcHQcZW1fYWZmaWxpYXRlSWQfSW50ZXJuHG9zb3VyY2UfaW50ZXJuHHNvdXJjZR9pbnRlcm4ccGFnZUlkH0hvbWUgLSBIZXJyZW4gLSBLb2xsZWt0aW9uIC0gQnVzaW5lc3MtTG9vayAcc1BJHzgcbGhWdB82NzE5HGxoSWQfQUFBQklXWE5rRk5FYzRwWFFhbWdVWE5vN0xOUjl5YkkcdlMfMhx2bW9uHzAcY29udGVudB9CdXNpbmVzcy1Mb29rIC0gU2VpdGUgNyAtIGJlaSBIZWluZS5hdA";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzExNTJ4ODY0HHNpdGVpZB8wHGVtb3NWHzQwcHQcZW1fYWZmaWxpYXRlSWQfSW50ZXJuHG9zb3VyY2UfaW50ZXJuHHNvdXJjZR9pbnRlcm4ccGFnZUlkH0hvbWUgLSBIZXJyZW4gLSBLb2xsZWt0aW9uIC0gQnVzaW5lc3MtTG9vayAcc1BJHzkcbGhWdB8xNjI5NxxsaElkH0FBQUJJV1hOcXBJSWc0RVhhMm9zekZqaDRQMG1EYWo2HHZTHzIcdm1vbh8wHGNvbnRlbnQfQnVzaW5lc3MtTG9vayAtIFNlaXRlIDggLSBiZWkgSGVpbmUuYXQ";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzEyODB4MTAyNBxzaXRlaWQfMBxlbW9zVh80MHB0HGVtX2FmZmlsaWF0ZUlkH0ludGVybhxvc291cmNlH2ludGVybhxzb3VyY2UfaW50ZXJuHHBhZ2VJZB9Ib21lIC0gRGFtZW4gLSBFeHRyYXMgLSBVcmxhdWJzZmVlbGluZyAcc1BJHzg3HGxoVnQfMTA2NTYcbGhJZB9BQUFCSVdYTmlycjhJQTV0Z0V6RFdJTjhucVFlV0FuYRx2Ux8yHHZtb24fMBxjb250ZW50H1NoaXJ0IC0gYmVpIGhlaW5lLmF0";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzEyODB4MTAyNBxzaXRlaWQfMBxlbW9zVh80MHB0HGVtX2FmZmlsaWF0ZUlkH0ludGVybhxvc291cmNlH2ludGVybhxzb3VyY2UfaW50ZXJuHHBhZ2VJZB9Ib21lIC0gRGFtZW4gLSBFeHRyYXMgLSBVcmxhdWJzZmVlbGluZyAcc1BJHzg4HGxoVnQfMjI0MjEcbGhJZB9BQUFCSVdYTnRGcnhaaip1c2FvZVVsRlphTjhJUE85Yhx2Ux8yHHZtb24fMBxjb250ZW50H1VybGF1YnNmZWVsaW5nIC0gU2VpdGUgMTEgLSBiZWkgSGVpbmUuYXQ";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzEyODB4MTAyNBxzaXRlaWQfMBxlbW9zVh80MHB0HGVtX2FmZmlsaWF0ZUlkH0ludGVybhxvc291cmNlH2ludGVybhxzb3VyY2UfaW50ZXJuHHBhZ2VJZB9Ib21lIC0gRGFtZW4gLSBFeHRyYXMgLSBVcmxhdWJzZmVlbGluZyAcc1BJHzg5HGxoVnQfNzkwNhxsaElkH0FBQUJJV1hPQypfb3FRRmVpRGRzVFpfQ0g4TVhzTzNzHHZTHzIcdm1vbh8wHGNvbnRlbnQfVXJsYXVic2ZlZWxpbmcgLSBTZWl0ZSAxMiAtIGJlaSBIZWluZS5hdA";
        System.out.println(new String(decode(r)));

        r = "aG9zdB93d3cuaGVpbmUuYXQccmVmH2h0dHA6Ly93d3cuaGVpbmUuYXQcanYfMRxzd3NoHzEyODB4MTAyNBxzaXRlaWQfMBxlbW9zVh80MHB0HGVtX2FmZmlsaWF0ZUlkH0ludGVybhxvc291cmNlH2ludGVybhxzb3VyY2UfaW50ZXJuHHBhZ2VJZB9Ib21lIC0gRGFtZW4gLSBFeHRyYXMgLSBVcmxhdWJzZmVlbGluZyAcc1BJHzkwHGxoVnQfMTcxNDEcbGhJZB9BQUFCSVdYT0t0R0U0ZHhGd1BTYXlEY2tGNVYwNEVzXxx2Ux8yHHZtb24fMBxjb250ZW50H1VybGF1YnNmZWVsaW5nIC0gU2VpdGUgMTMgLSBiZWkgSGVpbmUuYXQ";
        System.out.println(new String(decode(r)));

    }
}
