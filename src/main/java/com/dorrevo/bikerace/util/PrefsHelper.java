/*
 * Stores string preferences encrypted with an AES key that is itself kept in the same
 * SharedPreferences. loadOrCreateKey returns the stored key, or creates one from the SHA-256 of a
 * random UUID and saves it Base64- and URL-encoded. putEncrypted and getEncrypted then encrypt
 * both the preference name and its value with that key. AES/ECB gives the same output for the same
 * input and key, so encrypting a name always yields the same stored entry name; that is how
 * getEncrypted finds what putEncrypted wrote.
 */
package com.dorrevo.bikerace.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.dorrevo.engine.storage.PrefsCommitter;

public class PrefsHelper {
    /**
     * A SHA-256 digest is 32 bytes, so the generated key is a 256-bit AES key. It is saved
     * Base64-encoded and then URL-encoded, the same wrapping that loadOrCreateKey undoes.
     */
    private static SecretKeySpec createKey(SharedPreferences prefs, String preferenceName) {
        SecretKeySpec xd = null;
        try {
            String uid = UUID.randomUUID().toString();
            byte[] bytes = sha256(uid);
            xd = new SecretKeySpec(bytes, "AES");

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String base64Encoded = Base64.encodeToString(xd.getEncoded(), Base64.DEFAULT);
                String value = URLEncoder.encode(base64Encoded, "UTF-8");
                editor.putString(preferenceName, value);
                editor.apply();
                PrefsCommitter.commit(prefs);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return xd;
    }

    /**
     * A missing or empty entry creates a new key. Otherwise it reverses createKey's encoding: it
     * URL-decodes, Base64-decodes and wraps all decoded bytes as the AES key. The result is null
     * only if UTF-8 is reported unsupported.
     */
    public static SecretKeySpec loadOrCreateKey(SharedPreferences prefs, String preferenceName) {
        SecretKeySpec xd = null;

        String encodedKey = prefs.getString(preferenceName, "");
        if (encodedKey == null || encodedKey.isEmpty()) {
            xd = createKey(prefs, preferenceName);
        }
        else {
            try {
                String migratedKey = URLDecoder.decode(encodedKey, "UTF-8");
                byte[] bytes = Base64.decode(migratedKey, Base64.DEFAULT);
                int xml = bytes.length;

                xd = new SecretKeySpec(bytes, 0, xml, "AES");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return xd;
    }

    /**
     * The entry is stored under the encrypted preference name, so the plain name never appears in
     * the file. The value is encrypted with the same key.
     */
    public static void putEncrypted(SharedPreferences prefs, SecretKeySpec key, String preferenceName, String preferenceValue) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            String encryptedKey = encrypt(key, preferenceName);
            String encryptedValue = encrypt(key, preferenceValue);

            editor.putString(encryptedKey, encryptedValue);
            editor.apply();
            PrefsCommitter.commit(prefs);
        }
    }

    /**
     * Finds the entry by encrypting the name again. A missing entry returns an empty string rather
     * than null, while a stored value that fails to decrypt returns null.
     */
    public static String getEncrypted(SharedPreferences prefs, SecretKeySpec key, String preferenceName) {
        String encryptedKey = encrypt(key, preferenceName);
        String value = prefs.getString(encryptedKey, null);
        if (value != null) {
            value = decrypt(key, value);
        }
        else {
            value = "";
        }
        return value;
    }

    /**
     * Encrypts the UTF-8 bytes, then Base64- and URL-encodes the result so it becomes plain text
     * usable as a preference name or value. Any crypto or encoding failure returns null.
     */
    private static String encrypt(SecretKeySpec key, String preferenceName) {
        String encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            encrypted = Base64.encodeToString(cipher.doFinal(preferenceName.getBytes("UTF-8")), Base64.DEFAULT);
            encrypted = URLEncoder.encode(encrypted, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * Reverses encrypt step by step: URL-decode, Base64-decode, decrypt, then read the bytes as
     * UTF-8. Any failure returns null.
     */
    private static String decrypt(SecretKeySpec key, String encryptedValue) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            String migratedKey = URLDecoder.decode(encryptedValue, "UTF-8");
            byte[] encrypted = migratedKey.getBytes();
            encrypted = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);

            return new String(decrypted, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hashes the UTF-8 bytes of s into a 32-byte SHA-256 digest.
     */
    private static byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(s.getBytes("UTF-8"));
    }
}
