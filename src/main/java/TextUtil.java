/**
 * Text decoding and character validation utilities.
 */
final class TextUtil {
    /**
     * Check whether a character is valid in game text.
     *
     * @param value Guard value; below 85 an extra readInt call is made.
     * @param ch    The character to validate.
     * @return true if the character is alphanumeric or in one of the allowed character tables.
     */
    final static boolean isValidChar(int value, char ch) {
        try {
            isValidCharCalls++;
            // Control characters are rejected first, even when a table lists them.
            if (Character.isISOControl(ch))
                return false;
            if (DataUnpacker.isAlphanumeric(ch, -113))
                return true;
            char[] table = ImageFeed.allowedChars.toCharArray();
            // XOR with 0xffffffff is bitwise NOT, so this test is the same as i < table.length.
            for (int i = 0; (table.length ^ 0xffffffff) < (i ^ 0xffffffff); i++) {
                if (table[i] == ch)
                    return true;
            }
            if (value < 85)
                readInt(-33, null, 89);
            char[] markup = GameWindow.markupChars;
            // The same NOT comparison: i < markup.length.
            for (int i = 0; ((i ^ 0xffffffff) > (markup.length ^ 0xffffffff)); i++) {
                if (ch == markup[i])
                    return true;
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "da.B(" + value + ',' + ch + ')');
        }
    }

    /**
     * Read a big-endian 32-bit integer from a byte array.
     *
     * @param offset Position of the first byte
     * @param is     Byte array to read from
     * @param check  Guard value; anything but 255 sets readIntMarker to 39
     * @return The decoded 32-bit integer
     */
    final static int readInt(int offset, byte[] is, int check) {
        try {
            readIntCalls++;
            // readIntMarker is set as a side effect, and the value is read either way.
            if (check != 255)
                readIntMarker = 39;
            // Each byte is masked with 0xff so that negative bytes are not sign-extended; bytes
            // 0x12 0x34 0x56 0x78 give 0x12345678. offset + 3 must be below is.length.
            return ((is[offset] & 0xff) << 24) + ((is[offset + 1] & 0xff) << 16) + ((is[offset + 2] & 0xff) << 8)
                    + (is[offset + 3] & 0xff);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "da.A(" + offset + ',' + (is != null ? "{...}" : "null") + ',' + check + ')');
        }
    }

    /**
     * Decode a byte array into a Java string; zero bytes are skipped and
     * bytes 128-159 are mapped through the CP1252 table ('?' if unmapped).
     *
     * @param guard  Guard value, only used in a dead division
     * @param length Number of bytes to decode
     * @param offset Position of the first byte
     * @param is     Source byte array
     * @return The decoded string
     */
    final static String decodeString(int guard, int length, int offset, byte[] is) {
        try {
            // The divisor is 0 for any guard from 8 to 92, and an int remainder by zero throws an
            // ArithmeticException.
            int unused = -36 % ((guard - 50) / 43);
            decodeStringCalls++;
            char[] cs = new char[length];
            int x = 0;
            int y = 0;
            // The NOT comparison again: y < length.
            for (/**/; (length ^ 0xffffffff) < (y ^ 0xffffffff); y++) {
                int z = is[offset + y] & 0xff;
                // Zero bytes are dropped, so the result can be shorter than length; the bytes {65,
                // 0, 66} give "AB".
                if (z != 0) {
                    // Bytes 160 to 255 pass through as the same char code; only 128 to 159 go
                    // through the table.
                    if (z >= 128 && z < 160) {
                        char localchar = Crc64Tables.cp1252Table[z - 128];
                        if (localchar == 0)
                            localchar = '?';
                        z = localchar;
                    }
                    cs[x++] = (char) z;
                }
            }
            // Only the x chars that were written are used.
            return new String(cs, 0, x);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "da.C(" + guard + ',' + length + ',' + offset + ','
                    + (is != null ? "{...}" : "null") + ')');
        }
    }

    static CacheFile2 idFile = null;

    static int isValidCharCalls;

    static int readIntMarker;

    static int readIntCalls;

    static int decodeStringCalls;

    static int spareCount;

    /** Near z and top y of the view box that Model3D.project culls against; set by the caller. */
    static int clipNearZ;

    static int clipMinY;

    static int[] charCodes;

}
