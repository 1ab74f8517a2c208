/*
 * Parcelable record of a checksum plus modification and certification timestamps. Its fields are
 * written and read back in a fixed order for caching.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedProductionData implements Parcelable {

    public static final long IOS_EPOCH = 978307200;


    private byte[] checksum;
    private int modificationTimestamp;
    /**
     * Starts at -1, so a certification time that was never set can be told apart from one that
     * was.
     */
    private int certificationTimestamp = -0x1;

    public ExtendedProductionData() {
    }

    /**
     * The order here must mirror writeToParcel: modification timestamp, checksum, then
     * certification timestamp, which differs from the field order. A null checksum is read back as
     * null.
     */
    protected ExtendedProductionData(Parcel in) {
        modificationTimestamp = in.readInt();
        checksum = in.createByteArray();
        certificationTimestamp = in.readInt();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(modificationTimestamp);
        dest.writeByteArray(checksum);
        dest.writeInt(certificationTimestamp);
    }

    public int getModificationTimestamp() {
        return modificationTimestamp;
    }

    public void setModificationTimestamp(int normalizedTimestamp) {
        this.modificationTimestamp = normalizedTimestamp;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getChecksum() {
        return checksum;
    }

    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * No equals or hashCode is overridden, so sets compare these objects by identity.
     */
    public static final Creator<ExtendedProductionData> CREATOR =
            new Creator<ExtendedProductionData>() {
                @Override public ExtendedProductionData createFromParcel(Parcel in) {
                    return new ExtendedProductionData(in);
                }

                @Override public ExtendedProductionData[] newArray(int size) {
                    return new ExtendedProductionData[size];
                }
            };

    public int getCertificationTimestamp() {
        return certificationTimestamp;
    }

    public void setCertificationTimestamp(int certificationTimestamp) {
        this.certificationTimestamp = certificationTimestamp;
    }
}
