package com.soltador.calculation;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainCoupling implements Parcelable {
    double lengthSUToC; // Laenge von SU bis Mitte Koppel
    double lengthMUToC; // Laenge von MU bis Mitte Koppel

    // TODO: Ein Parameter fuer Obergrenze Versatz
    // TODO: MEssgenauigkeit irgendwo klarmachen

    // TODO: warum MU und nicht vorne/hinten ?
    // TODO: Schweissnahtfuss irgendwie abspeichern!

    // Versatz-Messdaten
    double verticalOffset; // Vertikaler Versatz in % bei Umlenkung
    double verticalAngle; // Vertikaler Versatz in Grad bei Umlenkung
    double horizontalOffset; //Horizontaler Versatz in % bei Umlenkung
    double horizontalAngle; // Horizontaler Versatz in Grad bei Umlenkung

    /**
     * Live values are kept apart from the stored measurement, so live updates do not overwrite it.
     */
    double verticalOffsetLive; // Vertikaler Versatz in % bei Umlenkung
    double verticalAngleLive; // Vertikaler Versatz in Grad bei Umlenkung
    double horizontalOffsetLive; //Horizontaler Versatz in % bei Umlenkung
    double horizontalAngleLive; // Horizontaler Versatz in Grad bei Umlenkung

    // TODO : getter/setter

    private double targetVerticalOffset; // Auszug: Wo muss die Mitte auf den Masszeichen landen?
    private double targetVerticalAngle;
    private double targetHorizontalOffset;
    private double targetHorizontalAngle;

    public TrainCoupling()
    {

    }


    ///////////////////////////////////////
    // Parcel Stuff
    ///////////////////////////////////////

    protected TrainCoupling(Parcel in) {
        lengthSUToC = in.readDouble();
        lengthMUToC = in.readDouble();
        verticalOffset = in.readDouble();
        verticalAngle = in.readDouble();
        horizontalOffset = in.readDouble();
        horizontalAngle = in.readDouble();
        verticalOffsetLive = in.readDouble();
        verticalAngleLive = in.readDouble();
        horizontalOffsetLive = in.readDouble();
        horizontalAngleLive = in.readDouble();
        targetVerticalOffset = in.readDouble();
        targetVerticalAngle = in.readDouble();
        targetHorizontalOffset = in.readDouble();
        targetHorizontalAngle = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lengthSUToC);
        dest.writeDouble(lengthMUToC);
        dest.writeDouble(verticalOffset);
        dest.writeDouble(verticalAngle);
        dest.writeDouble(horizontalOffset);
        dest.writeDouble(horizontalAngle);
        dest.writeDouble(verticalOffsetLive);
        dest.writeDouble(verticalAngleLive);
        dest.writeDouble(horizontalOffsetLive);
        dest.writeDouble(horizontalAngleLive);
        dest.writeDouble(targetVerticalOffset);
        dest.writeDouble(targetVerticalAngle);
        dest.writeDouble(targetHorizontalOffset);
        dest.writeDouble(targetHorizontalAngle);
    }

    public static final Parcelable.Creator<TrainCoupling> CREATOR = new Parcelable.Creator<TrainCoupling>() {
        @Override
        public TrainCoupling createFromParcel(Parcel in) {
            return new TrainCoupling(in);
        }

        @Override
        public TrainCoupling[] newArray(int size) {
            return new TrainCoupling[size];
        }
    };
}
