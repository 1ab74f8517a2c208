/*
 * Holds one alignment result: horizontal and vertical angle and offset, an image string and a row
 * id. It is built empty, from a Parcel or from a database Cursor, and is written back out through
 * getValues and writeToParcel. The four foot methods project each offset along a Machine's
 * distances by adding angle times length, giving the deviation at the front and rear foot
 * positions.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MeasurementResult implements IMeasurementResult {

    public static final Parcelable.Creator<MeasurementResult> CREATOR = new Parcelable.Creator<MeasurementResult>() {
        public MeasurementResult createFromParcel(Parcel in) {
            return new MeasurementResult(in);
        }

        public MeasurementResult[] newArray(int size) {
            return new MeasurementResult[size];
        }
    };
    private double horizontalAngle;
    private double horizontalOffset;
    private double verticalAngle;
    private double verticalOffset;
    private String imageData;
    private long id;

    public MeasurementResult() {

    }

    /**
     * Reads in the order writeToParcel writes: four doubles, the image string, then the id.
     */
    public MeasurementResult(Parcel in) {
        super();
        horizontalAngle = in.readDouble();
        horizontalOffset = in.readDouble();
        verticalAngle = in.readDouble();
        verticalOffset = in.readDouble();
        imageData = in.readString();
        id = in.readLong();
    }

    public MeasurementResult(Cursor cursor) {
        super();

        int id_index = cursor.getColumnIndex("_id");
        // The id is taken only when the column exists, is not NULL and is non-zero; otherwise it
        // stays 0.
        if (id_index > -1 && !cursor.isNull(id_index) && cursor.getLong(id_index) != 0) {
            setId(cursor.getLong(id_index));
        }

        int horizontalangle_index = cursor.getColumnIndex("horizontalangle");
        if (horizontalangle_index > -1) {
            // getFloat returns a float that is widened to double, so each stored value comes back
            // at float precision.
            setHorizontalAngle(cursor.getFloat(horizontalangle_index));
        } else {
            // A missing column yields NaN, not 0; NaN then propagates through every foot
            // calculation that uses this field.
            setHorizontalAngle(Double.NaN);
        }

        int horizontaloffset_index = cursor.getColumnIndex("horizontaloffset");
        if (horizontaloffset_index > -1) {
            setHorizontalOffset(cursor.getFloat(horizontaloffset_index));
        } else {
            setHorizontalOffset(Double.NaN);
        }

        int verticalangle_index = cursor.getColumnIndex("verticalangle");
        if (verticalangle_index > -1) {
            setVerticalAngle(cursor.getFloat(verticalangle_index));
        } else {
            setVerticalAngle(Double.NaN);
        }

        int verticaloffset_index = cursor.getColumnIndex("verticaloffset");
        if (verticaloffset_index > -1) {
            setVerticalOffset(cursor.getFloat(verticaloffset_index));
        } else {
            setVerticalOffset(Double.NaN);
        }

        int imagedata_index = cursor.getColumnIndex("imagedata");
        // Without the column imageData stays null.
        if (imagedata_index > -1) {
            setImageData(cursor.getString(imagedata_index));
        }

    }

    /**
     * Front foot deviation is offset plus angle times the lever arm C to M plus M to F1. Example:
     * offset 0.0001, angle 0.0005, distances 0.1 and 0.2 give 0.0001 + 0.0005 × 0.3 = 0.00025.
     */
    public double getHorizontalFrontFoot(com.soltador.objects.Machine machinetrain) {
        return (double) (horizontalOffset + horizontalAngle * (machinetrain.getLengthCToM() + machinetrain.getLengthMToF1()));
    }

    /**
     * The rear foot adds F1ToF2 to the lever arm; with F1ToF2 0.3 the same numbers give 0.0001 +
     * 0.0005 × 0.6 = 0.0004.
     */
    public double getHorizontalRearFoot(com.soltador.objects.Machine machinetrain) {
        return (double) (horizontalOffset + horizontalAngle * (machinetrain.getLengthCToM() + machinetrain.getLengthMToF1() + machinetrain.getLengthF1ToF2()));
    }

    /**
     * Same projection as the horizontal front foot, using the vertical angle and offset.
     */
    public double getVerticalFrontFoot(com.soltador.objects.Machine machinetrain) {
        return (double) (verticalOffset + verticalAngle * (machinetrain.getLengthCToM() + machinetrain.getLengthMToF1()));
    }

    public double getVerticalRearFoot(com.soltador.objects.Machine machinetrain) {
        return (double) verticalOffset + verticalAngle * (machinetrain.getLengthCToM() + machinetrain.getLengthMToF1() + machinetrain.getLengthF1ToF2());
    }

    public double getHorizontalAngle() {
        return horizontalAngle;
    }

    public void setHorizontalAngle(double horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public double getHorizontalOffset() {
        return horizontalOffset;
    }

    public void setHorizontalOffset(double horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public double getVerticalAngle() {
        return verticalAngle;
    }

    public void setVerticalAngle(double verticalAngle) {
        this.verticalAngle = verticalAngle;
    }

    public double getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(double verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public String getImageData() {
        return this.imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    /**
     * Keys match the column names the Cursor constructor reads; the id is not included.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("horizontalangle", getHorizontalAngle());
        values.put("horizontaloffset", horizontalOffset);
        values.put("verticalangle", getVerticalAngle());
        values.put("verticaloffset", getVerticalOffset());
        values.put("imagedata", getImageData());
        return values;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, or values land in the wrong
     * fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(horizontalAngle);
        dest.writeDouble(horizontalOffset);
        dest.writeDouble(verticalAngle);
        dest.writeDouble(verticalOffset);
        dest.writeString(imageData);
        dest.writeLong(id);
    }

    /**
     * Lists the id and each field on its own line; a null imageData prints as "null".
     */
    @Override
    public String toString() {
        return "id: " + id +
                "\nhorizontalAngle: " + horizontalAngle +
                "\nhorizontalOffset: " + horizontalOffset +
                "\nverticalAngle: " + verticalAngle +
                "\nverticalOffset: " + verticalOffset +
                "\nimageData: " + imageData;
    }
}
