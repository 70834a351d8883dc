/*
 * Splits a list into consecutive chunks of at most maxListSize elements. Each chunk is copied out
 * of an array snapshot of the input into a new list of the requested class.
 */
package com.dorrevo.bikerace.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPartitioner
{
    public final static <T> List<List<T>> partition(List<T> bigList, int maxListSize, Class<? extends List> resultListClass)
    {
        if (maxListSize <= 0) throw new IllegalArgumentException("maxListSize must be greater than zero");
        T[] array = (T[]) bigList.toArray();
        int numTs = array.length;
        // The chunk count rounds up: 10 elements with size 3 gives ceil(3.33) = 4 chunks of 3, 3,
        // 3 and 1. An empty list gives 0 chunks and an empty result.
        int n = (int) Math.ceil((double) numTs / maxListSize);
        List<List<T>> result = new ArrayList<List<T>>(n);
        for (int i = 0; i < n; ++i)
        {
            int start = i * maxListSize;
            // Clips the last chunk at the end of the list.
            int end = Math.min(start + maxListSize, numTs);
            T[] subArray = copyRange(array, start, end);
            List<T> subList = copyToList(subArray, resultListClass);
            result.add(subList);
        }
        return result;
    }


    public final static <T> List<List<T>> partition(List<T> bigList, int maxListSize)
    {
        // The default chunk class is ArrayList.
        return partition(bigList, maxListSize, ArrayList.class);
    }

    /**
     * Creates listClass through its no-argument constructor and copies the elements into it. If
     * that fails, it returns the fixed-size Arrays.asList view, which rejects add and remove.
     */
    private static <T> List<T> copyToList(T[] array, Class<? extends List> listClass)
    {
        List<T> result = Arrays.asList(array);
        // falls back to the Arrays.asList view if listClass cannot be instantiated
        try
        {
            List<T> theList = listClass.newInstance();
            theList.addAll(result);
            result = theList;
        }
        catch (InstantiationException | IllegalAccessException e)
        {
        }
        return result;
    }


    public static <T> T[] copyRange(T[] original, int from, int to)
    {
        return copyRangeAs(original, from, to, (Class<T[]>) original.getClass());
    }


    /**
     * Builds an array of newType's component type with length to minus from, creating Object[]
     * directly without reflection. It copies as many elements as the original still has from index
     * from onward, so any slots past the original's end stay null. from greater than to throws
     * IllegalArgumentException.
     */
    public static <T, U> T[] copyRangeAs(U[] original, int from, int to, Class<? extends T[]> newType)
    {
        int newLength = to - from;
        if (newLength < 0) throw new IllegalArgumentException(from + " > " + to);
        T[] copy = Object[].class.equals(newType) ? (T[]) new Object[newLength] : (T[]) Array.newInstance(newType.getComponentType(), newLength);
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
        return copy;
    }
}
