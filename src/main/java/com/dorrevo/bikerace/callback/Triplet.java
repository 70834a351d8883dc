/*
 * Mutable holder of three public ints set together by the constructor.
 */
package com.dorrevo.bikerace.callback;

public class Triplet {
    public int first;
    public int second;
    public int third;
    public Triplet( int f, int s, int t) {
        first = f;
        second = s;
        third = t;
    }

}
