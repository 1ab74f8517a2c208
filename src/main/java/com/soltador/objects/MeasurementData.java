/*
 * Plain mutable holder for one reading: pitch and roll, set together by the two-argument
 * constructor, and distances A and B, set only through their setters.
 */
package com.soltador.objects;

public class MeasurementData {

    private float mPitch;
    private float mRoll;
    private float mDistanceA;
    private float mDistanceB;

    public MeasurementData(float pitch, float roll) {
        mPitch = pitch;
        mRoll = roll;
    }

    /**
     * Leaves all four values at 0.0f.
     */
    public MeasurementData() {

    }

    public float getRoll() {
        return mRoll;
    }

    public void setRoll(float roll) {
        mRoll = roll;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public float getDistanceA() { return mDistanceA; }

    public void setDistanceA(float distance) { mDistanceA = distance; }

    public float getDistanceB() { return mDistanceB; }

    public void setDistanceB(float distance) { mDistanceB = distance; }
}
