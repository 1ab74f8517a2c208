/*
 * Stores the four A and B angles of one measurement, horizontal and vertical, and turns them into
 * foot values using a SpacerMachine's lengths. Angles come from a parcel, a cursor row or the
 * setters, and getValues and writeToParcel save them in the order the matching constructors read.
 * Each foot value is the A angle times the coupling length plus the sum of both angles times the
 * distance to that foot.
 */
package com.soltador.spacershaft.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.MeasurementResult;

public class SpacerMeasurementResult extends MeasurementResult {

    public static final Parcelable.Creator<SpacerMeasurementResult> CREATOR = new Parcelable.Creator<SpacerMeasurementResult>() {
        @Override
        public SpacerMeasurementResult createFromParcel(Parcel source) {
            return new SpacerMeasurementResult(source);
        }

        @Override
        public SpacerMeasurementResult[] newArray(int size) {
            return new SpacerMeasurementResult[size];
        }
    };
    /**
     * All four stay 0.0 through the no-argument constructor but become NaN when read from a row
     * missing their column.
     */
    private double mHorizontalAAngle;
    private double mHorizontalBAngle;
    private double mVerticalAAngle;
    private double mVerticalBAngle;

    public SpacerMeasurementResult(Parcel in) {

        super(in);

        // Same order writeToParcel uses: horizontal A, horizontal B, vertical A, vertical B, each
        // after the base fields.
        this.mHorizontalAAngle = in.readDouble();
        this.mHorizontalBAngle = in.readDouble();
        this.mVerticalAAngle = in.readDouble();
        this.mVerticalBAngle = in.readDouble();
    }

    public SpacerMeasurementResult(Cursor inRowData) {
        super(inRowData);

        // A missing column yields index -1; the angle is then set to NaN, so any foot value built
        // from it is NaN too.
        int horizontalAAngleIndex = inRowData.getColumnIndex("horizontalanglea");
        if (horizontalAAngleIndex > -1) {

            // getFloat reads the column at float precision before it is widened into the double
            // field.
            this.setHorizontalAAngle(inRowData.getFloat(horizontalAAngleIndex));

        } else {

            this.setHorizontalAAngle(Double.NaN);
        }

        int horizontalBAngleIndex = inRowData.getColumnIndex("horizontalangleb");
        if (horizontalBAngleIndex > -1) {

            this.setHorizontalBAngle(inRowData.getFloat(horizontalBAngleIndex));

        } else {

            this.setHorizontalBAngle(Double.NaN);
        }

        int verticalAAngleIndex = inRowData.getColumnIndex("verticalanglea");
        if (verticalAAngleIndex > -1) {

            this.setVerticalAAngle(inRowData.getFloat(verticalAAngleIndex));

        } else {

            this.setVerticalAAngle(Double.NaN);
        }

        int verticalBAngleIndex = inRowData.getColumnIndex("verticalangleb");
        if (verticalBAngleIndex > -1) {

            this.setVerticalBAngle(inRowData.getFloat(verticalBAngleIndex));

        } else {

            this.setVerticalBAngle(Double.NaN);
        }

    }

    public SpacerMeasurementResult() {

        super();
    }

    /**
     * Example: with A 0.001, B 0.002, coupling 0.1, CToM 0.1 and MToF1 0.2, this gives 0.001×0.1 +
     * 0.003×(0.1+0.2) = 0.0001 + 0.0009 = 0.001.
     */
    public double getHorizontalFrontFoot(SpacerMachine mSelectedMachine) {
        double horizontalFrontFoot = ((this.mHorizontalAAngle * mSelectedMachine.getLengthCoupling()) +
                (this.mHorizontalAAngle + this.mHorizontalBAngle) *
                        (mSelectedMachine.getLengthCToM() + mSelectedMachine.getLengthMToF1()));

        return horizontalFrontFoot;
    }

    /**
     * Same as the front foot but the distance also includes F1ToF2; with the values above and
     * F1ToF2 0.3 it gives 0.0001 + 0.003×0.6 = 0.0019.
     */
    public double getHorizontalRearFoot(SpacerMachine mSelectedMachine) {
        double horizontalRearFoot = (this.mHorizontalAAngle * mSelectedMachine.getLengthCoupling()) +
                (this.mHorizontalAAngle + this.mHorizontalBAngle) *
                        (mSelectedMachine.getLengthCToM() + mSelectedMachine.getLengthMToF1() + mSelectedMachine.getLengthF1ToF2());

        return horizontalRearFoot;
    }

    /**
     * Uses the vertical angles with the same lengths as the horizontal front foot.
     */
    public double getVerticalFrontFoot(SpacerMachine selectedMachine) {
        double verticalFrontFoot = (this.mVerticalAAngle * selectedMachine.getLengthCoupling()) +
                (this.mVerticalAAngle + this.mVerticalBAngle) *
                        (selectedMachine.getLengthCToM() + selectedMachine.getLengthMToF1());

        return verticalFrontFoot;
    }

    /**
     * Vertical counterpart of the rear foot, adding F1ToF2 to the distance.
     */
    public double getVerticalRearFoot(SpacerMachine selectedMachine) {
        double verticalRearFoot = (this.mVerticalAAngle * selectedMachine.getLengthCoupling()) +
                (this.mVerticalAAngle + this.mVerticalBAngle) *
                        (selectedMachine.getLengthCToM() + selectedMachine.getLengthMToF1() + selectedMachine.getLengthF1ToF2());

        return verticalRearFoot;
    }

    public double getHorizontalAAngle() {

        return this.mHorizontalAAngle;
    }

    public void setHorizontalAAngle(double mHorizontalAAngle) {

        this.mHorizontalAAngle = mHorizontalAAngle;
    }

    public double getHorizontalBAngle() {

        return this.mHorizontalBAngle;
    }

    public void setHorizontalBAngle(double mHorizontalBAngle) {

        this.mHorizontalBAngle = mHorizontalBAngle;
    }

    public double getVerticalAAngle() {

        return this.mVerticalAAngle;
    }

    public void setVerticalAAngle(double mVerticalAAngle) {

        this.mVerticalAAngle = mVerticalAAngle;
    }

    public double getVerticalBAngle() {

        return this.mVerticalBAngle;
    }

    public void setVerticalBAngle(double mVerticalBAngle) {

        this.mVerticalBAngle = mVerticalBAngle;
    }

    @Override
    public ContentValues getValues() {

        // Starts from an empty ContentValues rather than super.getValues(), so only _id, imagedata
        // and the four angle columns are written, under the names the cursor constructor reads.
        ContentValues values = new ContentValues();

        values.put("_id", getId());
        values.put("imagedata", getImageData());
        values.put("horizontalanglea", getHorizontalAAngle());
        values.put("horizontalangleb", getHorizontalBAngle());
        values.put("verticalanglea", getVerticalAAngle());
        values.put("verticalangleb", getVerticalBAngle());

        return values;
    }

    @Override
    public int describeContents() {

        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        // Written after the base fields in the order the Parcel constructor reads them back.
        out.writeDouble(this.mHorizontalAAngle);
        out.writeDouble(this.mHorizontalBAngle);
        out.writeDouble(this.mVerticalAAngle);
        out.writeDouble(this.mVerticalBAngle);
    }


    @Override
    public String toString() {

        // Each field goes on its own line, with the image data last.
        return "id: " + this.getId() +
                "\n" + "horizontalAAngle: " + this.getHorizontalAAngle() +
                "\n" + "horizontalBAngle: " + this.getHorizontalBAngle() +
                "\n" + "verticalAAngle: " + this.getVerticalAAngle() +
                "\n" + "verticalBAngle: " + this.getVerticalBAngle() +
                "\n" + "imageData: " + this.getImageData();
    }

}
