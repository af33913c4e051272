package app.common;

import java.math.BigInteger;

/**
 * Utility class that deals with byte to Hex string conversion.
 *
 * @noinspection WeakerAccess, UnusedReturnValue, unused
 */
public class HexUtils {

    public static final byte[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Converts a byte array to a Hex string
     *
     * @param buffer     : byte array to be converted
     * @return a hex string representing the bytes array
     */
    public static String toHexString(byte[] buffer) {
        char[] buf = new char[buffer.length * 2];
        int index = 0;

        for (byte aByte : buffer) {
            int h = (aByte & 0xF0) >>> 4;
            int l = aByte & 0x0F;
            // 48 is '0' and 55 is 'A' minus 10, so the byte 0x3C gives "3C".
            buf[index++] = (char) (h < 10 ? h + 48 : h + 55);
            buf[index++] = (char) (l < 10 ? l + 48 : l + 55);
        }

        return new String(buf);
    }

    /**
     * Converts a byte array to a Hex string - this method handles the sign
     *
     * @param theBytes : byte array to be converted
     * @return a hex string representing the bytes properly formatted
     */
    public static String toHexDigits(byte[] theBytes) {
        String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "A", "B", "C", "D", "E", "F"};
        String tmp = "";
        for (int i = 0; i < theBytes.length; i++) {
            int j = theBytes[i] & 0xff;
            tmp += hexDigits[(j >> 4) & 0x0f];
            tmp += hexDigits[j & 0x0f];
        }

        return tmp;
    }

    /**
     * Converts a byte array to a hex string limiting the number of bytes converted.
     *
     * @param theBytes : byte array to be converted
     * @param theSize  : number of bytes to be converted
     * @return hex string limited to the given size.
     */
    public static String toHexTruncated(byte[] theBytes, int theSize) {
        // The output is always theSize * 2 characters. When theBytes is shorter, the tail stays
        // zero bytes, so a one-byte input with size 2 gives two hex digits followed by two NUL
        // characters.
        byte[] buf = new byte[theSize * 2];
        int index = 0;
        int counter = 0;

        for (byte theByte : theBytes) {
            if (counter >= theSize)
                break;

            counter++;
            int h = (theByte & 0xFF) >>> 4;
            int l = theByte & 0x0F;
            buf[index++] = HEX_DIGITS[h];
            buf[index++] = HEX_DIGITS[l];
        }

        return new String(buf);
    }

    /**
     * Converts a hex string to pure byte array.
     *
     * @param theString String representing a byte array in hex
     * @return The resulting byte array
     */
    public static byte[] fromHexString(String theString) {
        // Expects an even length, since an odd length throws at charAt(i + 1). Either letter case
        // is accepted. A non-hex character gives -1 from Character.digit and raises no exception.
        int len = theString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(theString.charAt(i), 16) << 4)
                    + Character.digit(theString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Converts a decimal string to hex representation.
     *
     * @param toBeConverted String representing the decimal number to convert
     * @return The resulting hex string
     */
    public static String decimalToHex(String toBeConverted) {
        BigInteger value = new BigInteger(toBeConverted);
        // The result is lowercase, so "255" gives "ff". A negative number gets a leading "-", and
        // non-decimal input throws NumberFormatException.
        return value.toString(16);
    }

    /**
     * Splits the low 32 bits of a long value into a 4-byte big-endian array.
     *
     * @param longValue : The long value to be split
     * @return A 4-byte array holding the low 32 bits of the long
     */
    public static byte[] longToBytes(long longValue) {
        // Bits above the low 32 are dropped, so 0x100000102L gives {0, 0, 1, 2}.
        byte[] finalArray = new byte[4];
        finalArray[0] = (byte) ((longValue >> 24) & 0xff);
        finalArray[1] = (byte) ((longValue >> 16) & 0xff);
        finalArray[2] = (byte) ((longValue >> 8) & 0xff);
        finalArray[3] = (byte) (longValue & 0xff);

        return finalArray;
    }

}
