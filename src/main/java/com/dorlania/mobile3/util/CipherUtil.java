package com.dorlania.mobile3.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates the passwords and tokens the app stores. AES/CBC/PKCS5Padding; key and IV are the two
 * halves of the SHA-256 of a key string, so the same text always gives the same Base64 output (the
 * PE-test site gets the encrypted user name as a stable open_id).
 */
public final class CipherUtil {

    /**
     * The app's own key; the debug screen decrypts pasted values with it.
     */
    public static final String KEY = "com.dorlania.mobile3.CipherUtil";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Encrypts with KEY. A null text gives null.
     */
    public static String encrypt(String text, Context context) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, KEY).doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES/CBC/PKCS5Padding and SHA-256 are on every platform.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encrypt. Text that is not Base64 or not encrypted with KEY throws
     * BadPaddingException.
     */
    public static String decrypt(String text, Context context) throws GeneralSecurityException {
        return decryptWithKey(text, KEY);
    }

    /**
     * Decrypts with the given key string, or returns the text unchanged when it cannot.
     */
    public static String decrypt(String text, String key) {
        try {
            return decryptWithKey(text, key);
        } catch (GeneralSecurityException e) {
            return text;
        }
    }

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String decryptWithKey(String text, String key) throws GeneralSecurityException {
        final byte[] encrypted;
        try {
            encrypted = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new BadPaddingException("Not Base64: " + e.getMessage());
        }
        // Every ciphertext is one or more whole AES blocks.
        if (encrypted.length == 0 || encrypted.length % 16 != 0) {
            throw new BadPaddingException("Not a ciphertext");
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        final byte[] hash = digest(key.getBytes(UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
