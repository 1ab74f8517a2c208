/*
 * Adds a bolt count and a flange diameter to Machine and carries both through Android Parcel
 * serialization. The no-argument constructor calls defaultValues, which resets the superclass
 * fields and then sets 6 bolts and a 0.1 diameter. The Parcel constructor lets the superclass read
 * its fields first, then reads the int and the double. CREATOR rebuilds instances through that
 * constructor.
 */
package com.soltador.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to represent a Machine that has one or more parts with vertical endcaps that have flanges, maybe even bolts.
 */
@Deprecated
public class VerticalMachine extends Machine
{
    private int nrOfBolts = 6;
    private double flangeDiameter = 0.10;

    public VerticalMachine()
    {
        defaultValues();
    }

    public VerticalMachine(Parcel in)
    {
        super(in);
        // The reads must keep the order writeToParcel writes in: superclass data, then the int,
        // then the double. Any other order would misread the parcel.
        this.nrOfBolts = in.readInt();
        this.flangeDiameter = in.readDouble();
    }

    @Override
    protected void defaultValues()
    {
        super.defaultValues();
        this.nrOfBolts = 6;
        this.flangeDiameter = 0.1f;
    }

    public double getFlangeDiameter()
    {
        return flangeDiameter;
    }

    public void setFlangeDiameter(double flangeDiameter)
    {
        this.flangeDiameter = flangeDiameter;
    }

    public int getNrOfBolts()
    {
        return nrOfBolts;
    }

    public void setNrOfBolts(int nrOfBolts)
    {
        this.nrOfBolts = nrOfBolts;
    }

    public static Parcelable.Creator<VerticalMachine> CREATOR = new Parcelable.Creator<VerticalMachine>()
    {
        @Override
        public VerticalMachine createFromParcel(Parcel source)
        {
            return new VerticalMachine(source);
        }

        @Override
        public VerticalMachine[] newArray(int size)
        {
            return new VerticalMachine[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // The parcel constructor reads these fields back in this same order.
        dest.writeInt(nrOfBolts);
        dest.writeDouble(flangeDiameter);
    }
}
