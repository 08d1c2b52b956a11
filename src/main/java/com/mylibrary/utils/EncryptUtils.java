package com.mylibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes text with MD5 into hex.
 */
public class EncryptUtils {
    /** The MD5 of the text as upper-case hex. */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02X formats a Byte as unsigned, so -1 becomes "FF" and the 16-byte digest gives 32
            // characters.
            for (byte b : md5) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            // Any failure yields "" instead of a hash.
            return "";
        }
    }
}
