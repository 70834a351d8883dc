/*
 * One static helper reverses a Base64-plus-XOR encoding. The given charset name is used both to
 * turn the input into bytes and to build the result string.
 */
package com.dorrevo.bikerace.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Decodes Base64 text and XORs its bytes with a repeating key.
 * Returns null if the charset is unsupported or the input is not valid Base64.
 */
public class XorCodec {
    public static String xorDecode(String s, String algorithm, byte[] keyBytes) {
        try {
            byte[] bytes = Base64.decode(s.getBytes(algorithm), Base64.DEFAULT);
            for (int i = 0; i < bytes.length; i++) {
                // The key repeats by index modulo its length, so with a 3-byte key, data byte 5 is
                // XORed with key byte 2.
                bytes[i] ^= keyBytes[i % keyBytes.length];
            }
            s = new String(bytes, algorithm);
        } catch (UnsupportedEncodingException e) {
            s = null;
        } catch (IllegalArgumentException e) {
            s = null;
        }
        return s;
    }
}
