package com.mylibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 of a request's or reply's text, Base64 on the wire. A key or IV string is
 * fitted to 16 bytes (cut, or padded with zeros).
 */
public class AesEncryptionUtil {

    /**
     * For example, "abc" becomes its 3 bytes plus 13 zero bytes; a 20-byte string keeps only its
     * first 16 bytes.
     */
    private static byte[] fit(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // A new Cipher is built per call, since a Cipher instance keeps state between calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
        return cipher;
    }

    public static String encrypt(String plain, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line, with no breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Returns null, not "", when encryption fails.
            return null;
        }
    }

    /** Returns "" when the text does not open with this pair, so that parsing it fails as JSON. */
    public static String decrypt(String cipherText, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
