/*
 * Holds the six accelerometer readings per axis together with a timestamp. The object can be
 * parcelled for caching and is identified by its timestamp alone.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

public class AccelerometerData implements Parcelable {

    public static final int NO_OF_ACCELEROMETER_MEASUREMENTS = 6;

    private int timestamp;
    /**
     * Each axis array holds one value per calibration reading. Index i across the three arrays
     * forms reading i.
     */
    private float[] xValues = new float[NO_OF_ACCELEROMETER_MEASUREMENTS];
    private float[] yValues = new float[NO_OF_ACCELEROMETER_MEASUREMENTS];
    private float[] zValues = new float[NO_OF_ACCELEROMETER_MEASUREMENTS];

    public AccelerometerData() {
    }

    /**
     * Reads in the same order writeToParcel writes: timestamp, then x, y and z. Each array is read
     * into the existing six-element array, so the parcelled lengths must match.
     */
    protected AccelerometerData(Parcel in) {
        timestamp = in.readInt();
        in.readFloatArray(xValues);
        in.readFloatArray(yValues);
        in.readFloatArray(zValues);
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the backing array itself, and writes through it change this object; the setter
     * likewise stores the caller's array without copying.
     */
    public float[] getxValues() {
        return xValues;
    }

    public void setxValues(float[] xValues) {
        this.xValues = xValues;
    }

    public float[] getyValues() {
        return yValues;
    }

    public void setyValues(float[] yValues) {
        this.yValues = yValues;
    }

    public float[] getzValues() {
        return zValues;
    }

    public void setzValues(float[] zValues) {
        this.zValues = zValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTimestamp());
        dest.writeFloatArray(getxValues());
        dest.writeFloatArray(getyValues());
        dest.writeFloatArray(getzValues());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccelerometerData> CREATOR = new Creator<AccelerometerData>() {
        @Override
        public AccelerometerData createFromParcel(Parcel in) {
            return new AccelerometerData(in);
        }

        @Override
        public AccelerometerData[] newArray(int size) {
            return new AccelerometerData[size];
        }
    };

    /**
     * Only the timestamp is compared, so two objects with equal timestamps but different readings
     * are equal, and a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccelerometerData)) return false;

        AccelerometerData that = (AccelerometerData) o;

        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        return timestamp;
    }
}
