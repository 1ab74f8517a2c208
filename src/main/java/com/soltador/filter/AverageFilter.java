/*
 * Moving average over a fixed ring buffer: addValue overwrites the oldest slot, and filter
 * averages every slot. setCapacity or setDuration must be called first, since they allocate the
 * buffer.
 */
package com.soltador.filter;

public class AverageFilter implements IFilter
{
    // private attributes
    private double[] mRawValues;
    private double mFilteredValues;
    private int mCapacity;
    private int mIterator;

    public AverageFilter()
    {
    }

    @Override
    public void addValue(double newValue)
    {
        mRawValues[mIterator] = newValue;
        mIterator = (mIterator + 1) % mCapacity;
    }

    @Override
    public double filter()
    {
        mFilteredValues = 0.0;
        for (int r = 0; r < mCapacity; ++r)
        {
            mFilteredValues = mFilteredValues + mRawValues[r];
        }

        // Divides by the full capacity, so slots still at zero after a reset pull the mean down
        // until the buffer fills.
        mFilteredValues = mFilteredValues / (double)mCapacity;

        return mFilteredValues;
    }

    @Override
    public void resetValues()
    {
        mRawValues = new double[mCapacity];
        mIterator = 0;
    }

    @Override
    public void setCapacity(int theCapacity)
    {
        mCapacity = theCapacity;
        resetValues();
    }

    @Override
    public void setDuration(float theDuration, int theRate)
    {
        int capacity = Math.round((float)theDuration * (float)theRate);
        // Duration times rate gives the slot count, e.g. duration 2 at rate 10 gives 20. A floor
        // of 1 keeps the modulo in addValue from dividing by zero.
        capacity = Math.max(1, capacity);
        mCapacity = capacity;
        resetValues();
    }
}
