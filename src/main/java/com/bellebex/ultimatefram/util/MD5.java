/*
 * Hashes a byte array with MD5 and writes the 16-byte digest as hex, two characters per byte, high
 * nibble first; it returns null if MD5 is unavailable.
 */
package com.bellebex.ultimatefram.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * @return 32 位小写十六进制
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops sign extension, so byte 0xAB gives nibbles 10 and 11,
                // written "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
