/*
 * One shared public Random; nextInt returns a value from 0 up to but not including high, and
 * throws for high of 0 or less.
 */
package com.dorrevo.bikerace.util;

import java.util.Random;

public class RandomUtil {

    public static Random r = new Random();

    public static int nextInt(int high) {
        return r.nextInt(high);
    }

}
