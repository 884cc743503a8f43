/*
 * Both directions build a fresh cipher from the key on every call and return an empty string on
 * any failure instead of throwing.
 */
package com.obvono.loan.tools.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key (16, 24 or 32 bytes); cipher text in
 * Base64. A failure gives "".
 */
public class AesUtils {

    public static String encrypt(String content, String key) {
        try {
            // A null content or key throws inside the try and also yields an empty string. init
            // refuses a key of another length in the same way.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String content, String key) {
        try {
            // DEFAULT decoding also accepts the NO_WRAP output of encrypt. A wrong key usually
            // fails the padding check, which returns an empty string.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
