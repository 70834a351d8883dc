/*
 * Shortens a space-separated name to its first word plus the initial of its last word, so "Ana
 * Maria Li" becomes "Ana L.". Null or one-word input comes back unchanged.
 */
package com.dorrevo.bikerace.util;

public class CollationKeyFactory {

    public static String abbreviateLastName(String o) {
        if (o != null) {
            String arr[] = o.split(" ");
            if (arr.length > 1) {
                return String.format("%s %s.", arr[0], arr[arr.length-1].charAt(0));
            }
        }
        return o;
    }
}
