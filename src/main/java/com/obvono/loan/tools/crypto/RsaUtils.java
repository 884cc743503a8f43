/*
 * Encrypts with the built-in gateway key or a key the caller gives, signs by encrypting an MD5
 * digest, and decrypts with a private key the caller gives. Every public method parses its key
 * anew on each call and turns any failure into an empty string. sign and md5ToRsa encrypt the
 * digest's hex text, not its raw bytes.
 */
package com.obvono.loan.tools.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding; keys and cipher text in Base64 (public keys X.509, private keys PKCS#8).
 * A failure gives "".
 */
public class RsaUtils {

    /**
     * The gateway's public key, for passwords sent to it.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5a01tDjHFed5dyd/T1ANOAMT3+mULxDCC7MtUVr2y1GM0m6g80JcK7pZaZFxhpwgRMebf84HXhsvphgQov3tqwOwdf+feHy+ZqhfnBUPmw8am4BA8VO5STSPv4UXfsZdwWgbo1ZZ0S36HU8HTzqg/+bQQbIXmnLS0+LvTzrwTtRf4wvhy8Z2pqqJqkVBaXEi8IBpJ58r/DUCL/gvMD2NjOGXYx3W5lkU3NwCPvePZevhdXATSlFs8OM6i0+unqK2IqwZ03aEY+L8MC0TKIBWzxS4XY6n7JNrwBcKXpLOBH8Jbg624mU2yXLLlOJ2SEKkbEVKfjXRTH34FG+BhULh8QIDAQAB";

    /**
     * Equivalent to encryptWithPublicKey with the gateway key.
     */
    public static String encrypt(String content) {
        return encryptWithPublicKey(content, PUBLIC_KEY);
    }

    /**
     * The lower-case MD5 hex of the text, encrypted with the gateway's key.
     */
    public static String md5ToRsa(String content) {
        return sign(content, PUBLIC_KEY);
    }

    /**
     * The lower-case MD5 hex of the text, encrypted with the given public key.
     */
    public static String sign(String content, String publicKey) {
        try {
            // The text's UTF-8 bytes are hashed, so the digest does not depend on the platform's
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two lower-case digits, so 0x0F gives 0f and 0xAB gives ab, and
                // the hex text is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            // PKCS#1 padding is random, so signing the same text twice gives different cipher
            // text; a receiver has to decrypt to compare.
            return encryptWithPublicKey(hex.toString(), publicKey);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encryptWithPublicKey(String content, String publicKey) {
        try {
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo. A PKCS#8 or malformed key
            // throws and gives an empty string.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // With PKCS#1 padding, a key of n bytes takes at most n − 11 bytes of plain text;
            // longer content throws and gives an empty string. NO_WRAP keeps the output on one
            // line.
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptWithPrivateKey(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Expects cipher text in the form encryptWithPublicKey produces, and reads the plain
            // bytes as UTF-8.
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
