/*
 * Holds eleven proximity calibration samples as parallel arrays of reference values and two raw
 * channels, plus a timestamp. The object can be parcelled for caching and is identified by its
 * timestamp alone.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

public class ProximityData extends AlignmentData implements Parcelable {

    /**
     * Index i across refValues, rawValuesA and rawValuesB describes one calibration sample.
     * ProximityCalibrator fits each raw array against refValues.
     */
    public static final int NO_OF_INDUCTIVE_MEASUREMENTS = 11;
    private int timestamp;
    private float[] refValues = new float[NO_OF_INDUCTIVE_MEASUREMENTS];
    private float[] rawValuesA = new float[NO_OF_INDUCTIVE_MEASUREMENTS];
    private float[] rawValuesB = new float[NO_OF_INDUCTIVE_MEASUREMENTS];

    public ProximityData() {
    }

    /**
     * Reads in writeToParcel's order: timestamp, references, channel A, channel B. The arrays are
     * filled in place, so their parcelled lengths must be eleven.
     */
    protected ProximityData(Parcel in) {
        timestamp = in.readInt();
        in.readFloatArray(refValues);
        in.readFloatArray(rawValuesA);
        in.readFloatArray(rawValuesB);
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Getters return the backing arrays and setters store the caller's arrays, with no copying
     * either way.
     */
    public float[] getRefValues() {
        return refValues;
    }

    public void setRefValues(float[] refValues) {
        this.refValues = refValues;
    }

    public float[] getRawValuesA() {
        return rawValuesA;
    }

    public void setRawValuesA(float[] rawValuesA) {
        this.rawValuesA = rawValuesA;
    }

    public float[] getRawValuesB() {
        return rawValuesB;
    }

    public void setRawValuesB(float[] rawValuesB) {
        this.rawValuesB = rawValuesB;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTimestamp());
        dest.writeFloatArray(getRefValues());
        dest.writeFloatArray(getRawValuesA());
        dest.writeFloatArray(getRawValuesB());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProximityData> CREATOR = new Creator<ProximityData>() {
        @Override
        public ProximityData createFromParcel(Parcel in) {
            return new ProximityData(in);
        }

        @Override
        public ProximityData[] newArray(int size) {
            return new ProximityData[size];
        }
    };

    /**
     * Only timestamps are compared, so samples with the same timestamp count as equal and collapse
     * to one in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProximityData)) return false;

        ProximityData that = (ProximityData) o;

        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        return timestamp;
    }
}
