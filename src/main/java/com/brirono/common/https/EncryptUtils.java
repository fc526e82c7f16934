/*
 * Static hashing helper producing MD5 hex text.
 */
package com.brirono.common.https;

import java.security.MessageDigest;

/**
 * Digests for request signing and file names.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /** The MD5 of the text in the given charset, as 32 lower-case hex digits ("" when it cannot be made). */
    public static String MD5Encode(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte as its unsigned value (-1 as "ff") and pads to two
                // digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
