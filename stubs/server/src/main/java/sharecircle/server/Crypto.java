/*
 * Part of the replacement of Share Circle's backend server (stubs/server).
 * The app's transport: AES-128/CBC/PKCS5 in Base64, keyed by the literal key and IV pairs that
 * the app's sources use, each fitted to 16 bytes.
 */
package sharecircle.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    /** The key and IV pairs of the app's request builders. */
    static final String[][] PAIRS = {
            {"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"},
            {"YOUR_AES_KEY", "YOUR_AES_IV"},
            {"YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"},
            {"REPLACE_AES_KEY_", "REPLACE_AES_IV__"},
            {"REPLACE_ME_KEY_A", "REPLACE_ME_KEY_B"},
            {"AES_KEY_16_BYTES", "AES_IV_16_BYTES_"},
    };

    private Crypto() {
    }

    private static Cipher cipher(int mode, String[] pair) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(pair[0].getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(pair[1].getBytes(StandardCharsets.UTF_8), 16)));
        return c;
    }

    static String encrypt(String plain, String[] pair) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, pair).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pair that opens the text into a JSON object, or null. */
    static String[] pairOf(String text) {
        for (String[] pair : PAIRS) {
            if (open(text, pair) != null) return pair;
        }
        return null;
    }

    static JsonObject open(String text, String[] pair) {
        try {
            String plain = new String(cipher(Cipher.DECRYPT_MODE, pair).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
            return new JsonParser().parse(plain).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
