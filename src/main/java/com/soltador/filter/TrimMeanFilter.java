/*
 * Trimmed mean over a ring buffer that holds a window plus an edge on each side. filter drops the
 * edge count of lowest and highest values and averages the rest. Every constructor sizes the
 * buffer through setSize, which reallocates it with zeros.
 */
package com.soltador.filter;

import java.util.Arrays;

public class TrimMeanFilter implements IFilter
{
    // constants
    private static final float EDGE_PERCENTAGE = 0.25f;

    // private attributes
    private double[] mRawValues;
    private double[] mSortedValues;
    private double mFilteredValue;
    private int mCapacity;
    private int mIterator;
    private int mWindowSize;
    private int mEdgeSize;

    public TrimMeanFilter(int theWindowSize, int theEdgeSize)
    {
        setSize(theWindowSize, theEdgeSize);
    }

    public TrimMeanFilter(float theDuration, int theRate)
    {
        setDuration(theDuration, theRate);
    }

    /**
     * Prefilling keeps empty slots from pulling the result toward zero before the buffer fills.
     */
    public TrimMeanFilter(float theDuration, int theRate, double theInitialValue)
    {
        setDuration(theDuration, theRate);
        Arrays.fill(mRawValues, theInitialValue);
    }

    @Override
    public void addValue(double newValue)
    {
        // Ignores values while no buffer has been allocated.
        if (mRawValues == null)
        {
            return;
        }

        mRawValues[mIterator] = newValue;
        mIterator = (mIterator + 1) % mCapacity;
    }

    @Override
    public double filter()
    {
        mSortedValues = mRawValues.clone();
        Arrays.sort(mSortedValues);

        // After sorting on a copy, keeps indices edge to edge + window, dropping mEdgeSize values
        // at each end; e.g. window 4 and edge 2 over 8 values keeps the middle 4.
        mSortedValues = Arrays.copyOfRange(mSortedValues, mEdgeSize, mWindowSize + mEdgeSize);

        double filtered = 0;
        for (double value : mSortedValues)
        {
            filtered += value;
        }

        mFilteredValue = filtered / mWindowSize;

        return mFilteredValue;
    }

    @Override
    public void resetValues()
    {
        mRawValues = new double[mCapacity];
        mIterator = 0;
    }

    public void resetValues(double value)
    {
        resetValues();
        Arrays.fill(mRawValues, value);
    }

    @Override
    public void setCapacity(int theCapacity)
    {
        mCapacity = theCapacity;
        // Half of the capacity becomes the window and a quarter becomes each edge, e.g. 8 gives
        // window 4 and edge 2. setSize then recomputes mCapacity from these.
        int windowSize = Math.max(1, Math.round(theCapacity / 2));
        int edgeSize = Math.round(theCapacity / 4);
        setSize(windowSize, edgeSize);
    }

    public void setSize(int theWindowSize, int theEdgeSize)
    {
        mWindowSize = theWindowSize;
        mEdgeSize = theEdgeSize;
        mCapacity = mWindowSize + (mEdgeSize * 2);
        resetValues();
    }

    @Override
    public void setDuration(float theDuration, int theRate)
    {
        float bufferSize = theDuration * (float)theRate;
        // Half the buffer is kept and a quarter trimmed from each side, e.g. duration 2 at rate 10
        // gives window 10, edge 5 and capacity 20.
        int windowSize = Math.round(bufferSize * 0.5f);
        int edgeSize = Math.round(bufferSize * EDGE_PERCENTAGE);
        setSize(Math.max(1, windowSize), edgeSize);
    }
}
