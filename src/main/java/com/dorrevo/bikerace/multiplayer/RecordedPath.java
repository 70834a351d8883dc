/*
 * Holds an ordered, serializable list of trajectory samples that can be appended, trimmed from the
 * end, read by index and copied. Each constructor that takes a source, and getSamples, builds a
 * new list. Callers can then change their list without touching this one, though the sample
 * objects themselves are shared.
 */
package com.dorrevo.bikerace.multiplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordedPath implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ArrayList<TrajectorySample> bikePositions;

    public RecordedPath()
    {
        bikePositions = new ArrayList<TrajectorySample>();
    }

    public RecordedPath(RecordedPath other)
    {
        bikePositions = new ArrayList<TrajectorySample>(other.bikePositions);
    }

    public RecordedPath(List<TrajectorySample> samples)
    {
        bikePositions = new ArrayList<TrajectorySample>(samples);
    }

    public void addSample(TrajectorySample sample)
    {

        bikePositions.add(sample);
    }

    public void removeLastSample()
    {
        // Does nothing on an empty path.
        if (bikePositions.size() > 0)
        {
            bikePositions.remove(bikePositions.size() - 1);
        }
    }

    public TrajectorySample getSample(int index)
    {
        return bikePositions.get(index);
    }

    /**
     * Needs at least one sample: on an empty path get(-1) throws IndexOutOfBoundsException.
     */
    public TrajectorySample getLastSample()
    {
        return bikePositions.get(bikePositions.size() - 1);
    }

    public int getNumSamples()
    {
        return bikePositions.size();
    }

    public ArrayList<TrajectorySample> getSamples()
    {
        return new ArrayList<TrajectorySample>(bikePositions);
    }

    public void clear()
    {
        bikePositions.clear();
    }
}
