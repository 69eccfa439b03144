/*
 * Static byte-array helpers for hex encoding and decoding, comparison, MD5 digests, in-place
 * removal of a byte value, and truncation. The strip overloads find each occurrence through the
 * indexOf overloads, and the shorter overloads supply offset 0 and the array length.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import java.security.MessageDigest;

public class ByteUtils {

    /**
     * Each byte is mapped into 0..255 and written as two lowercase hex digits. toHexString yields
     * a single digit below 16, so 10 becomes "a" and then "0a". Null input gives an empty string.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        final StringBuffer hex_string = new StringBuffer(bytes == null ? 0 : bytes.length * 2);
        if (bytes != null)
            for (int i = 0; i < bytes.length; i++) {
                int byte_val = bytes[i];
                if (byte_val < 0) byte_val += 256;
                String hex_code = Integer.toHexString(byte_val);
                if (hex_code.length() % 2 == 1) hex_code = "0" + hex_code;
                hex_string.append(hex_code);
            }
        return hex_string.toString();
    }

    /**
     * Decodes pairs of hex digits after trimming, and a trailing odd digit is dropped, so "abc"
     * gives the single byte 0xab. Null input returns null, and a non-hex pair makes parseInt throw
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String hex_string) {
        byte[] retval = null;
        if (hex_string != null) {
            hex_string = hex_string.trim();
            int len = hex_string.length() / 2;
            retval = new byte[len];
            for (int i = 0; i < len; i++) {
                int hex_pos = i * 2;
                String byte_string = hex_string.substring(hex_pos, hex_pos + 2);
                retval[i] = (byte) Integer.parseInt(byte_string, 16);
            }
        }
        return retval;
    }

    /**
     * Null and zero-length arrays count as equal to each other. Otherwise the lengths must match
     * and then every byte must match.
     */
    public static boolean equal(byte[] array1, byte[] array2) {
        boolean retval = false;
        if (isEmpty(array1) && isEmpty(array2)) retval = true;
        else if (isEmpty(array1)) retval = false;
        else if (isEmpty(array2)) retval = false;
        else if (array1.length != array2.length) retval = false;
        else {
            retval = true;
            for (int i = 0; i < array1.length; i++)
                if (array1[i] != array2[i]) {
                    retval = false;
                    break;
                }
        }
        return retval;
    }

    /**
     * Digests the first len bytes of data. Every exception is caught, so the result is null for
     * null data, for an unavailable MD5, or for a len that update rejects.
     */
    public static byte[] calcMD5(byte[] data, int len) {
        byte[] retval = null;
        try {
            if (data != null) {
                final MessageDigest md =
                        MessageDigest.getInstance("MD5");
                if (md != null) {
                    md.update(data, 0, len);
                    retval = md.digest();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    public static boolean isEmpty(byte[] array) {
        boolean retval = (array == null || array.length == 0);
        return retval;
    }

    public static int strip(byte[] b, byte byte_value) {
        return strip(b, 0, b.length, byte_value);
    }

    public static int strip(byte[] b, int len, byte byte_value) {
        return strip(b, 0, len, byte_value);
    }

    /**
     * Removes each occurrence of byte_value inside the len bytes starting at offset by shifting
     * every later byte of the whole array one place left, and returns the reduced length. For
     * example, {1,0,2} with value 0 and len 3 becomes {1,2,2} and the call returns 2.
     */
    public static int strip(byte[] b, int offset, int len, byte byte_value) {
        int retval = len;
        int index = indexOf(b, offset, retval, byte_value);
        while (index > -1) {
            // strip the byte_value from the array
            for (int i = index; i < b.length - 1; i++)
                b[i] = b[i + 1];
            retval--;
            index = indexOf(b, offset, retval, byte_value);
        }
        return retval;
    }

    public static int indexOf(byte[] b, byte byte_value) {
        return indexOf(b, 0, b.length, byte_value);
    }

    public static int indexOf(byte[] b, int len, byte byte_value) {
        return indexOf(b, 0, len, byte_value);
    }

    /**
     * Scans b[offset] through b[offset+len-1] and returns the first matching index, or -1 if none
     * matches.
     */
    public static int indexOf(byte[] b, int offset, int len, byte byte_value) {
        int retval = -1;
        for (int i = offset; i < offset + len; i++)
            if (b[i] == byte_value) {
                retval = i;
                break;
            }

        return retval;
    }


    /**
     * Returns a copy of the first capacity bytes when capacity is below the array length;
     * otherwise the same array comes back untouched.
     */
    static public byte[] trimCapacity(byte[] data, int capacity) {
        if (data != null && capacity < data.length) {
            byte new_data[] = new byte[capacity];
            System.arraycopy(data, 0, new_data, 0, capacity);
            data = new_data;
        }

        return data;
    }
}
