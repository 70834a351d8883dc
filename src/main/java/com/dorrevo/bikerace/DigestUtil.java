/*
 * Produces uppercase hexadecimal strings in two ways: as the SHA-256 of a whole stream, or from
 * hashes stored as comma-separated signed byte values, which are passed through
 * GameProgress.decode before encoding. The two pair readers take such values from the first two
 * lines of a stream and join the two hex strings, either directly or with a semicolon between
 * them.
 */
package com.dorrevo.bikerace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * The stream is read in 1024-byte chunks until read returns -1, so it is consumed to the end;
     * it is not closed here.
     */
    public static String sha256Stream(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            digest.update(buffer, 0, len);
        }
        byte[] hash = digest.digest();
        return toHex(hash);
    }

    /**
     * Each field must be a plain decimal from -128 to 127, with no spaces, or Byte.parseByte
     * throws NumberFormatException.
     */
    public static String toHexFromCsv(String hashCsv) {
        String[] values = hashCsv.split(",");
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Byte.parseByte(values[i]);
        }
        return toHex(GameProgress.decode(bytes));
    }
    
    /**
     * Only IOException is caught and printed; in that case the method returns an empty string
     * instead of a partial result.
     */
    public static String readHashPair(InputStream pairInputStream) {
        String hashPair = "";
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(pairInputStream));
            String line1 = r.readLine();
            String line2 = r.readLine();
            hashPair = toHexFromCsv(line1) + toHexFromCsv(line2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hashPair;
    }

    /**
     * Same reading as readHashPair, but a semicolon separates the two hex strings so callers can
     * split them apart again.
     */
    public static String readHashPairSeparated(InputStream pairInputStream) {
        String hashPair = "";
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(pairInputStream));
            String line1 = r.readLine();
            String line2 = r.readLine();
            hashPair = toHexFromCsv(line1) + ";" + toHexFromCsv(line2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hashPair;
    }

    /**
     * Each byte becomes exactly two characters, high nibble first, so the output length is twice
     * the byte count.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        char[] hex = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E',
            'F'};
        for (int j = 0; j < bytes.length; j++) {
            // The mask stops sign extension: byte -1 becomes 255 and is written "FF", and 0x3A is
            // written "3A".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hex[v >>> 4];
            hexChars[j * 2 + 1] = hex[v & 0x0F];
        }
        return new String(hexChars);
    }
}
