/*
 * Holds nine PSD calibration samples as parallel arrays of reference values and two raw channels,
 * Y1 and Y2, plus a timestamp. The object can be parcelled for caching and is identified by its
 * timestamp alone.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

public class PsdData extends AlignmentData implements Parcelable {

    /**
     * Index i across refValues, rawValuesY1 and rawValuesY2 describes one sample, and all three
     * arrays start with this length.
     */
    public static final int NO_OF_PSD_MEASUREMENTS = 9;

    private int timestamp;
    private float[] refValues = new float[NO_OF_PSD_MEASUREMENTS];
    private float[] rawValuesY1 = new float[NO_OF_PSD_MEASUREMENTS];
    private float[] rawValuesY2 = new float[NO_OF_PSD_MEASUREMENTS];

    public PsdData() {
    }

    /**
     * Reads in writeToParcel's order: timestamp, references, Y1, Y2. Each array is filled in
     * place, so its parcelled length must be nine.
     */
    protected PsdData(Parcel in) {
        timestamp = in.readInt();
        in.readFloatArray(refValues);
        in.readFloatArray(rawValuesY1);
        in.readFloatArray(rawValuesY2);
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Getters return the backing arrays and setters store the caller's arrays without copying.
     */
    public float[] getRefValues() {
        return refValues;
    }

    public void setRefValues(float[] refValues) {
        this.refValues = refValues;
    }

    public float[] getRawValuesY1() {
        return rawValuesY1;
    }

    public void setRawValuesY1(float[] rawValuesY1) {
        this.rawValuesY1 = rawValuesY1;
    }

    public float[] getRawValuesY2() {
        return rawValuesY2;
    }

    public void setRawValuesY2(float[] rawValuesY2) {
        this.rawValuesY2 = rawValuesY2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTimestamp());
        dest.writeFloatArray(getRefValues());
        dest.writeFloatArray(getRawValuesY1());
        dest.writeFloatArray(getRawValuesY2());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PsdData> CREATOR = new Creator<PsdData>() {
        @Override
        public PsdData createFromParcel(Parcel in) {
            return new PsdData(in);
        }

        @Override
        public PsdData[] newArray(int size) {
            return new PsdData[size];
        }
    };


    /**
     * Only timestamps are compared, so objects with equal timestamps are interchangeable in sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PsdData)) return false;

        PsdData psdData = (PsdData) o;

        return timestamp == psdData.timestamp;

    }

    @Override
    public int hashCode() {
        return timestamp;
    }
}
