/*
 * Adds a coupling length to the base machine and carries it through each constructor (parcel,
 * cursor row, defaults, copy) and both writers. Each path lets the base class handle its data
 * first and then deals with lengthCoupling, so in a parcel the coupling length sits after the base
 * fields.
 */
package com.soltador.spacershaft.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.Machine;

public class SpacerMachine extends Machine {

    /**
     * Android rebuilds instances through this static CREATOR, which hands each parcel to the
     * Parcel constructor.
     */
    public static Parcelable.Creator<SpacerMachine> CREATOR = new Parcelable.Creator<SpacerMachine>() {
        public SpacerMachine createFromParcel(Parcel in) {
            return new SpacerMachine(in);
        }

        public SpacerMachine[] newArray(int size) {
            return new SpacerMachine[size];
        }
    };
    private double lengthCoupling;

    public SpacerMachine(Parcel inParcel) {
        super(inParcel);
        // Read after super(inParcel) because writeToParcel writes this double after the base
        // fields; changing either order misreads the parcel.
        this.lengthCoupling = inParcel.readDouble();
    }

    public SpacerMachine(Cursor inRowData) {

        super(inRowData);

        // getColumnIndex returns -1 for an absent column, so the larger index belongs to whichever
        // name exists.
        int couplingColumnIndex = Math.max(
                inRowData.getColumnIndex("length_coupling"),
                inRowData.getColumnIndex("lengthcoupling")
        );   // The coupling length may be stored under either column name, depending on the database layout.
        // With neither column present, the coupling length keeps whatever value it already had.
        if (couplingColumnIndex > -1) {

            setLengthCoupling(inRowData.getDouble(couplingColumnIndex));
        }
    }

    public SpacerMachine() {

        super();

        this.defaultValues();
    }

    public SpacerMachine(SpacerMachine original) {

        super(original);

        setLengthCoupling(original.getLengthCoupling());
    }

    @Override
    protected void defaultValues() {

        super.defaultValues();

        // Runs after super.defaultValues(), so 0.0008 replaces any angle tolerance the base set;
        // the coupling length defaults to 0.2.
        setAcceptableAngleTolerance(0.0008);

        this.lengthCoupling = .2;

    }

    public double getLengthCoupling() {

        return lengthCoupling;
    }

    public void setLengthCoupling(double inValue) {

        this.lengthCoupling = inValue;
    }

    @Override
    public ContentValues getValues() {

        ContentValues contentValues = super.getValues();

        contentValues.put("length_coupling", getLengthCoupling());

        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        out.writeDouble(this.lengthCoupling);

    }

}
