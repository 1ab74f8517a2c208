package com.soltador.calculation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point in the machine train's coordinates: x horizontal, y vertical, z along the shafts.
 */
public class Point3d implements Parcelable {

    public double x;

    public double y;

    public double z;

    public Point3d() {
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected Point3d(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
    }

    public static final Creator<Point3d> CREATOR = new Creator<Point3d>() {
        @Override
        public Point3d createFromParcel(Parcel in) {
            return new Point3d(in);
        }

        @Override
        public Point3d[] newArray(int size) {
            return new Point3d[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(z);
    }
}
