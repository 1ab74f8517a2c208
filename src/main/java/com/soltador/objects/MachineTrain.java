/*
 * Extends Machine with a second coupling, B, in a deprecated machine train. It adds eleven
 * distances between labelled points and B's own angle and offset tolerances, rpm range and
 * coupling diameter. The A-side tolerance, rpm and diameter accessors hold no state of their own
 * and read or write the inherited Machine properties. Parceling appends fifteen values after the
 * superclass data, and the Parcel constructor must read them in exactly the order writeToParcel
 * writes them. The no-arg constructor fills everything through defaultValues, which runs the
 * superclass defaults first and then overrides some of them.
 */
package com.soltador.objects;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class MachineTrain extends Machine {

    /**
     * Rebuilds an instance through the Parcel constructor; newArray only allocates an empty array
     * of the requested size.
     */
    public static Parcelable.Creator<MachineTrain> CREATOR = new Parcelable.Creator<MachineTrain>() {
        public MachineTrain createFromParcel(Parcel in) {
            return new MachineTrain(in);
        }

        public MachineTrain[] newArray(int size) {
            return new MachineTrain[size];
        }
    };
    private double mLengthF2ToA;
    private double mLengthAToF3;
    private double mLengthF3ToF4;
    private double mLengthF4ToB;
    private double mLengthBToF5;
    private double mLengthF5ToF6;
    private double mLengthMToA;
    private double mLengthMToB;
    private double mLengthSToA;
    private double mLengthSToB;
    private double mAngleToleranceB;
    private double mOffsetToleranceB;
    private String mToleranceRpmB;
    private double mCouplingDiameterB;

    public MachineTrain() {
        super();
        defaultValues();
    }

    /**
     * Consumes the superclass fields first, then the fifteen values in writeToParcel order;
     * swapping or inserting a read here without the same change there shifts every later value
     * into the wrong field.
     */
    public MachineTrain(Parcel in) {
        super(in);
        // F1ToF2 is stored through the inherited setter, but this class writes it at the head of
        // its own block, so it has to be read at this position too.
        setLengthF1ToF2(in.readDouble());
        mLengthF2ToA = in.readDouble();
        mLengthAToF3 = in.readDouble();
        mLengthF3ToF4 = in.readDouble();
        mLengthF4ToB = in.readDouble();
        mLengthBToF5 = in.readDouble();
        mLengthF5ToF6 = in.readDouble();
        mLengthMToA = in.readDouble();
        mLengthMToB = in.readDouble();
        mLengthSToA = in.readDouble();
        mLengthSToB = in.readDouble();
        setAngleToleranceB(in.readDouble());
        setOffsetToleranceB(in.readDouble());
        setToleranceRpmB(in.readString());
        setCouplingDiameterB(in.readDouble());
    }

    @Override
    public void defaultValues() {
        // super.defaultValues() already sets values of fields in super classes.
        // Some of those super values are overridden here.
        super.defaultValues();

        // Every length in this block, the inherited F1ToF2 included, defaults to 0.1.
        setLengthF1ToF2(0.1);
        mLengthF2ToA = 0.1;
        mLengthAToF3 = 0.1;
        mLengthF3ToF4 = 0.1;
        mLengthF4ToB = 0.1;
        mLengthBToF5 = 0.1;
        mLengthF5ToF6 = 0.1;
        mLengthMToA = 0.1;
        mLengthMToB = 0.1;
        mLengthSToA = 0.1;
        mLengthSToB = 0.1;
        // B's tolerances and rpm range get their own fixed defaults here rather than copying the A
        // values the superclass set.
        setAngleToleranceB(0.0008);
        setOffsetToleranceB(0.000101);
        setToleranceRpmB("1000-2000");

        // Runs after super.defaultValues() so B starts equal to the coupling diameter the
        // superclass default just set; after that the two diameters are separate fields and
        // changing one leaves the other as it was.
        setCouplingDiameterB(getCouplingDiameter());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first so the Parcel constructor's super(in) finds it at the start
        // of the stream.
        super.writeToParcel(dest, flags);
        dest.writeDouble(getLengthF1ToF2());
        dest.writeDouble(getLengthF2ToA());
        // The getter is spelled getmLengthAToF3, unlike its setter setLengthAToF3.
        dest.writeDouble(getmLengthAToF3());
        dest.writeDouble(getLengthF3ToF4());
        dest.writeDouble(getLengthF4ToB());
        dest.writeDouble(getLengthBToF5());
        dest.writeDouble(getLengthF5ToF6());
        dest.writeDouble(getLengthMToA());
        dest.writeDouble(getLengthMToB());
        dest.writeDouble(getLengthSToA());
        dest.writeDouble(getLengthSToB());
        dest.writeDouble(getAngleToleranceB());
        dest.writeDouble(getOffsetToleranceB());
        dest.writeString(getToleranceRpmB());
        dest.writeDouble(getCouplingDiameterB());
    }

    public double getmLengthAToF3() {
        return mLengthAToF3;
    }

    public void setLengthAToF3(double mLengthAToF3) {
        this.mLengthAToF3 = mLengthAToF3;
    }

    public double getLengthBToF5() {
        return mLengthBToF5;
    }

    public void setLengthBToF5(double mLengthBToF5) {
        this.mLengthBToF5 = mLengthBToF5;
    }

    public double getLengthF2ToA() {
        return mLengthF2ToA;
    }

    public void setLengthF2ToA(double mLengthF2ToA) {
        this.mLengthF2ToA = mLengthF2ToA;
    }

    public double getLengthF3ToF4() {
        return mLengthF3ToF4;
    }

    public void setLengthF3ToF4(double mLengthF3ToF4) {
        this.mLengthF3ToF4 = mLengthF3ToF4;
    }

    public double getLengthF4ToB() {
        return mLengthF4ToB;
    }

    public void setLengthF4ToB(double mLengthF4ToB) {
        this.mLengthF4ToB = mLengthF4ToB;
    }

    public double getLengthF5ToF6() {
        return mLengthF5ToF6;
    }

    public void setLengthF5ToF6(double mLengthF5ToF6) {
        this.mLengthF5ToF6 = mLengthF5ToF6;
    }

    public double getLengthMToA() {
        return mLengthMToA;
    }

    public void setLengthMToA(double mLengthMToA) {
        this.mLengthMToA = mLengthMToA;
    }

    public double getLengthMToB() {
        return mLengthMToB;
    }

    public void setLengthMToB(double mLengthMToB) {
        this.mLengthMToB = mLengthMToB;
    }

    public double getLengthSToA() {
        return mLengthSToA;
    }

    public void setLengthSToA(double mLengthSToA) {
        this.mLengthSToA = mLengthSToA;
    }

    public double getLengthSToB() {
        return mLengthSToB;
    }

    public void setLengthSToB(double mLengthSToB) {
        this.mLengthSToB = mLengthSToB;
    }

    public double getAngleToleranceB() {
        return mAngleToleranceB;
    }

    public void setAngleToleranceB(double mAngleToleranceB) {
        this.mAngleToleranceB = mAngleToleranceB;
    }

    public double getOffsetToleranceB() {
        return mOffsetToleranceB;
    }

    public void setOffsetToleranceB(double mOffsetToleranceB) {
        this.mOffsetToleranceB = mOffsetToleranceB;
    }

    /**
     * The A-side angle tolerance is the inherited acceptable angle tolerance, so setting it under
     * either name changes the same value.
     */
    public double getAngleToleranceA() {
        return getAcceptableAngleTolerance();
    }

    public void setAngleToleranceA(double angleTolerance) {
        setAcceptableAngleTolerance(angleTolerance);
    }

    /**
     * Same aliasing for the offset tolerance: no separate A field exists.
     */
    public double getOffsetToleranceA() {
        return getAcceptableOffsetTolerance();
    }

    public void setOffsetToleranceA(double offsetTolerance) {
        setAcceptableOffsetTolerance(offsetTolerance);
    }

    /**
     * The A-side rpm range is the inherited tolerance rpm string.
     */
    public String getToleranceRpmA() {
        return getToleranceRpm();
    }

    public void setToleranceRpmA(String toleranceRpm) {
        setToleranceRpm(toleranceRpm);
    }

    public String getToleranceRpmB() {
        return mToleranceRpmB;
    }

    public void setToleranceRpmB(String mToleranceRpmB) {
        this.mToleranceRpmB = mToleranceRpmB;
    }

    public double getCouplingDiameterB() {
        return mCouplingDiameterB;
    }

    public void setCouplingDiameterB(double mCouplingDiameterB) {
        this.mCouplingDiameterB = mCouplingDiameterB;
    }

    /**
     * The A-side coupling diameter is the inherited one, which defaultValues also copied into B.
     */
    public void setCouplingDiameterA(double couplingDiameter) {
        setCouplingDiameter(couplingDiameter);
    }

    public double getCouplingDiameterA() {
        return getCouplingDiameter();
    }
}
