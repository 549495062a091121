/*
 * Hashes text to MD5 hex and offers the shared bytes-to-hex step that DownLoad uses for SHA-1.
 */
package com.norvivik.doyao.body.i.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text (UTF-8) as lower-case hex.
 */
public class MD5Util {

    public static String string2MD5(String text) {
        try {
            // The UTF-8 bytes are hashed, giving 32 hex characters for any text; null text throws.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High then low nibble of each byte: 0xA3 becomes "a3" and 0x05 becomes "05", so each
            // byte gives two characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
