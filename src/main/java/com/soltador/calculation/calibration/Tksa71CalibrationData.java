/*
 * Holds one device calibration record made of production, extended production, accelerometer and
 * PSD parts. A record can be built empty, from an Android Parcel, or by decoding a little-endian
 * byte block at fixed offsets. The byte[] constructor reads ints and floats through byteToInt and
 * byteToFloat. It writes the floats into the arrays returned by each part's getters, then sets
 * those arrays back. writeToParcel and the Parcel constructor must use the same part order,
 * because a Parcel is read back in sequence. print and toString render the same parts, and
 * doesTimestampsMatch compares two records by modification timestamp alone.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.Log;

public class Tksa71CalibrationData extends CalibrationData implements Parcelable {
    private static final String TAG = "Tksa71CalibrationData";

    /**
     * Byte offsets into the calibration block decoded by the byte[] constructor. Each int or float
     * takes four bytes, and the checksum takes eight, so the checksum occupies bytes 12 to 19 and
     * the certification timestamp starts at 20.
     */
    private static final int VERSION_OFFSET = 0;
    private static final int TIMESTAMP_OFFSET = 4;
    private static final int MODIFICATION_TIMESTAMP_OFFSET = 8;
    private static final int CHECKSUM_OFFSET = 12;
    private static final int CHECKSUM_SIZE = 8; //Byte
    private static final int CERTIFICATION_TIMESTAMP_OFFSET = 20;
    private static final int ACCELEROMETER_TIMESTAMP_OFFSET = 24;
    private static final int ACCELEROMETER_X_ARRAY_OFFSET = 28;
    private static final int ACCELEROMETER_Y_ARRAY_OFFSET = 52;
    private static final int ACCELEROMETER_Z_ARRAY_OFFSET = 76;
    public static final int PSD_TIMESTAMP_OFFSET = 100;
    private static final int PSD_REF_ARRAY_OFFSET = 108;
    private static final int PSD_Y1_ARRAY_OFFSET = 144;
    private static final int PSD_Y2_ARRAY_OFFSET = 180;

    private static final int INT_BYTE_SIZE = 4;
    private static final int FLOAT_BYTE_SIZE = 4;
    /**
     * Six floats per accelerometer axis, 24 bytes, which is exactly the spacing between the X, Y
     * and Z array offsets (28, 52, 76).
     */
    private static final int NO_OF_ACCELEROMETER_MEASUREMENTS = 6;

    private ProductionData productionData;
    private ExtendedProductionData extendedProductionData;
    private AccelerometerData accelerometerData;
    private PsdData psdData;

    /**
     * Starts with empty parts, so the getters and print have objects to work on right after
     * construction.
     */
    public Tksa71CalibrationData() {
        Log.d(TAG, "CalibrationData constructor");
        productionData = new ProductionData();
        extendedProductionData = new ExtendedProductionData();
        accelerometerData = new AccelerometerData();
        psdData = new PsdData();
    }

    /**
     * Reads the four parts in the order writeToParcel wrote them; changing one order without the
     * other would put parts into the wrong fields or fail inside readParcelable.
     */
    public Tksa71CalibrationData(Parcel in) {
        productionData = in.readParcelable(ProductionData.class.getClassLoader());
        extendedProductionData = in.readParcelable(ExtendedProductionData.class.getClassLoader());
        accelerometerData = in.readParcelable(AccelerometerData.class.getClassLoader());
        psdData = in.readParcelable(PsdData.class.getClassLoader());
    }

    /**
     * Fields lying past the end of data decode as 0 for ints and NaN for floats. The checksum copy
     * indexes data directly, so a block shorter than 20 bytes throws
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public Tksa71CalibrationData(byte[] data) {
        productionData = new ProductionData();
        productionData.setVersion(byteToInt(data, VERSION_OFFSET));
        productionData.setTimestamp(byteToInt(data, TIMESTAMP_OFFSET));
        extendedProductionData = new ExtendedProductionData();
        extendedProductionData.setModificationTimestamp(byteToInt(data, MODIFICATION_TIMESTAMP_OFFSET));
        byte[] checksum = new byte[CHECKSUM_SIZE];
        for (int i = 0; i < CHECKSUM_SIZE; ++i) {
            checksum[i] = data[i+CHECKSUM_OFFSET];
        }
        extendedProductionData.setChecksum(checksum);
        extendedProductionData.setCertificationTimestamp(byteToInt(data, CERTIFICATION_TIMESTAMP_OFFSET));
        accelerometerData = new AccelerometerData();
        accelerometerData.setTimestamp(byteToInt(data, ACCELEROMETER_TIMESTAMP_OFFSET));
        // Fills the arrays owned by accelerometerData in place, so they must hold at least six
        // elements; the setters below store the same arrays back.
        float[] xValues = accelerometerData.getxValues();
        float[] yValues = accelerometerData.getyValues();
        float[] zValues = accelerometerData.getzValues();
        for (int i = 0; i < NO_OF_ACCELEROMETER_MEASUREMENTS; ++i) {

            // Element i of each axis sits i*4 bytes after the start of its array; for example,
            // x[2] is read from 28 + 8 = 36.
            xValues[i] = byteToFloat(data, ACCELEROMETER_X_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);
            yValues[i] = byteToFloat(data, ACCELEROMETER_Y_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);
            zValues[i] = byteToFloat(data, ACCELEROMETER_Z_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);

            Log.d(TAG, String.format("%.2f %.2f %.2f", xValues[i], yValues[i], zValues[i]));
        }
        accelerometerData.setxValues(xValues);
        accelerometerData.setyValues(yValues);
        accelerometerData.setzValues(zValues);
        psdData = new PsdData();
        psdData.setTimestamp(byteToInt(data, PSD_TIMESTAMP_OFFSET));
        float[] refs = psdData.getRefValues();
        float[] y1s = psdData.getRawValuesY1();
        float[] y2s = psdData.getRawValuesY2();

        // Nine samples per PSD array, 36 bytes each, matching the 36-byte steps between the ref,
        // Y1 and Y2 offsets (108, 144, 180); the part's arrays must hold at least nine elements.
        for (int i = 0; i < 9; ++i) {
            refs[i] = byteToFloat(data, PSD_REF_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);
            y1s[i] = byteToFloat(data, PSD_Y1_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);
            y2s[i] = byteToFloat(data, PSD_Y2_ARRAY_OFFSET + i*FLOAT_BYTE_SIZE);
            Log.d(TAG, String.format("%.2f %.2f %.2f", refs[i], y1s[i], y2s[i]));
        }
        psdData.setRefValues(refs);
        psdData.setRawValuesY1(y1s);
        psdData.setRawValuesY2(y2s);
    }

    /**
     * Used by Android to rebuild instances from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Tksa71CalibrationData> CREATOR =
            new Parcelable.Creator<Tksa71CalibrationData>() {
                @Override
                public Tksa71CalibrationData createFromParcel(Parcel source) {
                    return new Tksa71CalibrationData(source);
                }

                @Override
                public Tksa71CalibrationData[] newArray(int size) {
                    return new Tksa71CalibrationData[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay the read order of the Parcel constructor.
        dest.writeParcelable(productionData, flags);
        dest.writeParcelable(extendedProductionData, flags);
        dest.writeParcelable(accelerometerData, flags);
        dest.writeParcelable(psdData, flags);
    }

    @Override
    public ProductionData getProductionData() {
        return productionData;
    }

    @Override
    public void setProductionData(ProductionData productionData) {
        this.productionData = productionData;
    }

    @Override
    public AccelerometerData getAccelerometerData() {
        return accelerometerData;
    }

    @Override
    public void setAccelerometerData(AccelerometerData accelerometerData) {
        this.accelerometerData = accelerometerData;
    }

    /**
     * The PSD part is exposed through the AlignmentData type; print and toString cast it back to
     * PsdData.
     */
    @Override
    public AlignmentData getAlignmentData() {
        return psdData;
    }

    @Override
    public void setAlignmentData(AlignmentData alignmentData) {
        // Accepting only PsdData keeps the casts in print and toString valid; null also fails
        // instanceof and throws.
        if (alignmentData instanceof PsdData)
            this.psdData = (PsdData) alignmentData;
        else
            throw new IllegalArgumentException("TKSA 71 requires PsdData");
    }

    public ExtendedProductionData getExtendedProductionData() {
        return extendedProductionData;
    }

    public void setExtendedProductionData(ExtendedProductionData extendedProductionData) {
        this.extendedProductionData = extendedProductionData;
    }

    /**
     * Compares the production, accelerometer and PSD parts with their own equals; the extended
     * production part is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tksa71CalibrationData)) return false;

        Tksa71CalibrationData that = (Tksa71CalibrationData) o;

        if (!productionData.equals(that.productionData)) return false;
        if (!accelerometerData.equals(that.accelerometerData)) return false;
        return psdData.equals(that.psdData);

    }

    @Override
    public int hashCode() {
        // Combines the same three parts as equals, using the multiplier 31, so equal records
        // produce equal hashes.
        int result = productionData.hashCode();
        result = 31 * result + accelerometerData.hashCode();
        result = 31 * result + psdData.hashCode();
        return result;
    }

    /**
     * Assembles a little-endian int in which the byte at offset supplies the lowest 8 bits. The
     * masks strip the sign extension Java applies when it promotes a byte; for example, bytes FF
     * 00 00 00 give 255, not -1. Returns 0 when fewer than four bytes remain.
     */
    private int byteToInt(byte[] oneByte, int offset) {
        if (offset + INT_BYTE_SIZE > oneByte.length)
            return 0;

        return (oneByte[offset + 3] << 24) & 0xFF000000 |
                (oneByte[offset + 2] << 16) & 0x00FF0000 |
                (oneByte[offset + 1] << 8) & 0x0000FF00 |
                (oneByte[offset + 0]) & 0x000000FF;
    }

    /**
     * Reinterprets the same four little-endian bytes as IEEE 754 float bits; its own length check
     * returns NaN rather than letting byteToInt supply 0.
     */
    private float byteToFloat(byte[] oneByte, int offset) {
        if (offset + FLOAT_BYTE_SIZE > oneByte.length)
            return Float.NaN;

        return Float.intBitsToFloat(byteToInt(oneByte, offset));
    }

    /**
     * Logs each part, or a warning when a part is null. The accelerometer loop reads six entries
     * per axis, and the PSD loop reads as many rows as the ref array holds.
     */
    @Override
    public void print() {
        if (getProductionData() != null) {
            Log.d(TAG, "Production values");
            Log.d(TAG, "   Version: " + getProductionData().getVersion());
            Log.d(TAG, "   Timestamp: " + getProductionData().getTimestamp());
        } else {
            Log.w(TAG, "No production data!");
        }
        if (getExtendedProductionData() != null) {
            Log.d(TAG, "Extended Production values");
            Log.d(TAG, "   Modified: " + getExtendedProductionData().getModificationTimestamp());
            Log.d(TAG, "   Certified: " + getExtendedProductionData().getCertificationTimestamp());
            Log.d(TAG, "   Checksum: " + getExtendedProductionData().getChecksum());
        } else {
            Log.w(TAG, "No production data!");
        }
        if (getAccelerometerData() != null) {
            Log.d(TAG, "Accelerometer values");
            Log.d(TAG, "   Timestamp: " + getAccelerometerData().getTimestamp());
            float[] xs = getAccelerometerData().getxValues();
            float[] ys = getAccelerometerData().getyValues();
            float[] zs = getAccelerometerData().getzValues();
            for (int i = 0; i < 6; ++i) {
                Log.d(TAG, String.format("   %.2f %.2f %.2f", xs[i], ys[i], zs[i]));
            }
        } else {
            Log.w(TAG, "No accelerometer data!");
        }
        if (getAlignmentData() != null) {
            Log.d(TAG, "PSD values");
            Log.d(TAG, "   Timestamp: " + getAlignmentData().getTimestamp());
            float[] refs = ((PsdData)getAlignmentData()).getRefValues();
            float[] y1s = ((PsdData)getAlignmentData()).getRawValuesY1();
            float[] y2s = ((PsdData)getAlignmentData()).getRawValuesY2();
            for (int i = 0; i < refs.length; ++i) {
                Log.d(TAG, String.format("   %.2f %.2f %.2f", refs[i], y1s[i], y2s[i]));
            }
        } else {
            Log.w(TAG, "No PSD data!");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (getProductionData() != null) {
            sb.append("Production values\n");
            sb.append("   Version: " + getProductionData().getVersion() + "\n");
            sb.append("   Timestamp: " + getProductionData().getTimestamp() + "\n");
        } else {
            sb.append("No prodiction data!\n");
        }
        if (getExtendedProductionData() != null) {
            sb.append("Extended Production values\n");
            sb.append("   Modified: " + getExtendedProductionData().getModificationTimestamp() + "\n");
            sb.append("   Certified: " + getExtendedProductionData().getCertificationTimestamp() + "\n");
            sb.append("   Checksum: " + getExtendedProductionData().getChecksum() + "\n");
        } else {
            sb.append("No production data!\n");
        }
        if (getAccelerometerData() != null) {
            sb.append("Accelerometer values\n");
            sb.append("   Timestamp: " + getAccelerometerData().getTimestamp() + "\n");
            float[] xs = getAccelerometerData().getxValues();
            float[] ys = getAccelerometerData().getyValues();
            float[] zs = getAccelerometerData().getzValues();
            for (int i = 0; i < 6; ++i) {
                sb.append("   " + xs[i] + ys[i] + zs[i] + "\n");
            }
        } else {
            sb.append("No accelerometer data!\n");
        }
        if (getAlignmentData() != null) {
            sb.append("PSD values\n");
            sb.append("   Timestamp: " + getAlignmentData().getTimestamp() + "\n");
            float[] refs = ((PsdData)getAlignmentData()).getRefValues();
            float[] y1s = ((PsdData)getAlignmentData()).getRawValuesY1();
            float[] y2s = ((PsdData)getAlignmentData()).getRawValuesY2();
            for (int i = 0; i < refs.length; ++i) {
                sb.append("   " + refs[i] + y1s[i] + y2s[i] + "\n");
            }
        } else {
            sb.append("No PSD data!\n");
        }
        return sb.toString();
    }

    @Override
    /**
     * Test if the timestamps of the device calibration data in this object matches
     * the timestamps of the calibration data in the provided object.
     *
     * @param calibrationData: A Tksa71CalibrationData object to get timestamps from.
     * @return true if the time stamps are equal
     */
    public boolean doesTimestampsMatch(CalibrationData calibrationData) {

        // A null argument or a different CalibrationData subclass never matches.
        if (calibrationData == null) {
            return false;
        }

        if (!(calibrationData instanceof Tksa71CalibrationData)) {
            return false;
        }

        Tksa71CalibrationData tksa71CalibrationData = (Tksa71CalibrationData) calibrationData;



        // Only the modification timestamps of the two extended production parts decide the result,
        // so both records need a non-null extended production part.
        if (tksa71CalibrationData.getExtendedProductionData().getModificationTimestamp()
                == getExtendedProductionData().getModificationTimestamp()) {
            return true;
        } else {
            return false;
        }
    }
}
