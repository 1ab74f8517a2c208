/*
 * Common contract for the sample filters: feed values with addValue, read the smoothed result with
 * filter, and size the buffer by capacity or duration.
 */
package com.soltador.filter;

public abstract interface IFilter
{
    public abstract double filter();

    public abstract void resetValues();

    public abstract void addValue(double newValue);

    public abstract void setCapacity(int theCapacity);

    public abstract void setDuration(float theDuration, int theRate);
}
