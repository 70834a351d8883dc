/*
 * Builds AES ciphers whose key comes from the app's package name, so each call in the same app
 * derives the same key and can decrypt what an earlier call encrypted. Both public methods share
 * one private builder and differ only in the cipher mode.
 */
package com.eldatec.libs.billing.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES ciphers keyed on the app's package name, for values the app keeps on the device.
 */
public class CryptoHelper {

    public static Cipher getEncryptor(Context context) {
        return getCipher(context, Cipher.ENCRYPT_MODE);
    }

    public static Cipher getDecryptor(Context context) {
        return getCipher(context, Cipher.DECRYPT_MODE);
    }

    private static Cipher getCipher(Context context, int mode) {
        try {
            // The SHA-256 digest is 32 bytes, and its first 16 bytes become a 128-bit AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            return cipher;
        } catch (Exception e) {
            // Any failure yields null instead of an exception, so callers must check the result.
            return null;
        }
    }
}
