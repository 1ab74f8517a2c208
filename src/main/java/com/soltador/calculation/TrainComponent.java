/*
 * Holds the geometry of one machine in a train: three lengths along it, offsets and angles, and
 * four points (both couplings and both feet). The points are kept twice, once for the stored
 * result and once for live values. Because the class is Parcelable, it is written and read field
 * by field, and the Parcel constructor must take the fields in exactly the order writeToParcel
 * writes them.
 */
package com.soltador.calculation;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainComponent implements Parcelable {
    public double lengthCToF1; // Abstand Mittelpunkt bis ersten Anker
    public double lengthF1ToF2; // Abstand von F1 bis F2 (also die Breite des Fundaments mit Fuessen)
    public double lengthF2ToC; // Abstand von F2 zur Koppel

    public double vOffset; // Vertikaler Offset von Fusspunkt zum Koppelmittelpunkt
    public double vAngle;
    public double hOffset;
    public double hAngle;

    /**
     * Per the length comments above, the points follow the machine as coupling1, foot1, foot2,
     * coupling2.
     */
    public Point3d coupling1; // Position der Koppel auf der Seite von F1
    public Point3d foot1;
    public Point3d foot2;
    public Point3d coupling2;

    public Point3d coupling1Live;
    public Point3d foot1Live;
    public Point3d foot2Live;
    public Point3d coupling2Live;

    // TODO : mehr funkenproof, getter/setter
    public TrainComponent()
    {
        coupling1 = TrainCalculation.Point3dMake(0, 0, 0);
        foot1 = TrainCalculation.Point3dMake(0, 0, 0);
        foot2 = TrainCalculation.Point3dMake(0, 0, 0);
        coupling2 = TrainCalculation.Point3dMake(0, 0, 0);

        coupling1Live = TrainCalculation.Point3dMake(0, 0, 0);
        foot1Live = TrainCalculation.Point3dMake(0, 0, 0);
        foot2Live = TrainCalculation.Point3dMake(0, 0, 0);
        coupling2Live = TrainCalculation.Point3dMake(0, 0, 0);
    }

    ///////////////////////////////////////
    // Parcel Stuff
    ///////////////////////////////////////

    protected TrainComponent(Parcel in) {
        // Seven doubles come first, then eight points; reordering here or in writeToParcel shifts
        // every later field.
        lengthCToF1 = in.readDouble();
        lengthF1ToF2 = in.readDouble();
        lengthF2ToC = in.readDouble();
        vOffset = in.readDouble();
        vAngle = in.readDouble();
        hOffset = in.readDouble();
        hAngle = in.readDouble();
        // Point3d's class loader is passed so that the parcel can recreate the nested points.
        coupling1 = in.readParcelable(Point3d.class.getClassLoader());
        foot1 = in.readParcelable(Point3d.class.getClassLoader());
        foot2 = in.readParcelable(Point3d.class.getClassLoader());
        coupling2 = in.readParcelable(Point3d.class.getClassLoader());

        coupling1Live = in.readParcelable(Point3d.class.getClassLoader());
        foot1Live = in.readParcelable(Point3d.class.getClassLoader());
        foot2Live = in.readParcelable(Point3d.class.getClassLoader());
        coupling2Live = in.readParcelable(Point3d.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly.
        dest.writeDouble(lengthCToF1);
        dest.writeDouble(lengthF1ToF2);
        dest.writeDouble(lengthF2ToC);
        dest.writeDouble(vOffset);
        dest.writeDouble(vAngle);
        dest.writeDouble(hOffset);
        dest.writeDouble(hAngle);
        // flags is passed unchanged to each nested point.
        dest.writeParcelable(coupling1, flags);
        dest.writeParcelable(foot1, flags);
        dest.writeParcelable(foot2, flags);
        dest.writeParcelable(coupling2, flags);
        dest.writeParcelable(coupling1Live, flags);
        dest.writeParcelable(foot1Live, flags);
        dest.writeParcelable(foot2Live, flags);
        dest.writeParcelable(coupling2Live, flags);
    }

    /**
     * Android requires this static CREATOR to rebuild components from a Parcel and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<TrainComponent> CREATOR = new Parcelable.Creator<TrainComponent>() {
        @Override
        public TrainComponent createFromParcel(Parcel in) {
            return new TrainComponent(in);
        }

        @Override
        public TrainComponent[] newArray(int size) {
            // The elements of the new array start as null.
            return new TrainComponent[size];
        }
    };

    ////////////////////////////////////
    // Getter/Setter - Functions
    /////////////////////////////////////

    public Point3d getCoupling1()
    {
        // The getters return the field's own object, not a copy, so changing a returned point
        // changes this component.
        return coupling1;
    }

    public Point3d getFoot1()
    {
        return foot1;
    }

    public Point3d getFoot2()
    {
        return foot2;
    }

    public Point3d getCoupling2()
    {
        return coupling2;
    }

    public Point3d getCoupling1Live()
    {
        return coupling1Live;
    }

    public Point3d getFoot1Live()
    {
        return foot1Live;
    }

    public Point3d getFoot2Live()
    {
        return foot2Live;
    }

    public Point3d getCoupling2Live()
    {
        return coupling2Live;
    }

}
