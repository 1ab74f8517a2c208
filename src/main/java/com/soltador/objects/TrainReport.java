/*
 * Deprecated Report that adds a second pair of measurement results, as found and as corrected,
 * with their ids. Both are parceled after all Report data, so reads and writes must keep the same
 * order: two results, then two ids.
 */
package com.soltador.objects;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class TrainReport extends Report {

    public static final Parcelable.Creator<TrainReport> CREATOR = new Parcelable.Creator<TrainReport>() {
        public TrainReport createFromParcel(Parcel in) {
            return new TrainReport(in);
        }

        public TrainReport[] newArray(int size) {
            return new TrainReport[size];
        }
    };
    /**
     * Ids default to 0 and are separate from the result objects; nothing here keeps them in step.
     */
    private long asFoundId2;
    private long asCorrectedId2;
    private IMeasurementResult resultAsFound2;
    private IMeasurementResult resultAsCorrected2;

    public TrainReport() {
        super();
    }

    public TrainReport(Parcel in) {
        super(in);
        // Both results are restored with MeasurementResult's class loader, then cast to
        // IMeasurementResult.
        setResultAsFound2((IMeasurementResult) in.readParcelable(MeasurementResult.class.getClassLoader()));
        setResultAsCorrected2((IMeasurementResult) in.readParcelable(MeasurementResult.class.getClassLoader()));
        setAsFoundId2(in.readLong());
        setAsCorrectedId2(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null result is written as a null marker and comes back as null when read.
        dest.writeParcelable(resultAsFound2, flags);
        dest.writeParcelable(resultAsCorrected2, flags);
        // The ids follow the two results, matching the reads after them in the Parcel constructor.
        dest.writeLong(asFoundId2);
        dest.writeLong(asCorrectedId2);
    }

    public long getAsFoundId2() {
        return asFoundId2;
    }

    public void setAsFoundId2(long asFoundId2) {
        this.asFoundId2 = asFoundId2;
    }

    public long getAsCorrectedId2() {
        return asCorrectedId2;
    }

    public void setAsCorrectedId2(long asCorrectedId2) {
        this.asCorrectedId2 = asCorrectedId2;
    }

    public IMeasurementResult getResultAsCorrected2() {
        return resultAsCorrected2;
    }

    public void setResultAsCorrected2(IMeasurementResult resultAsCorrected2) {
        this.resultAsCorrected2 = resultAsCorrected2;
    }

    public IMeasurementResult getResultAsFound2() {
        return resultAsFound2;
    }

    public void setResultAsFound2(IMeasurementResult resultAsFound2) {
        this.resultAsFound2 = resultAsFound2;
    }


}
