package com.soltador.calculation.calibration;

/**
 * One raw reading of a laser detector: the two photodiode values Y1, Y2 and the amplification
 * the unit reported with them.
 */
public class ShaftlaserDetectorValue {

    public final double y1;

    public final double y2;

    private final double mAmp;

    public ShaftlaserDetectorValue(double y1, double y2, double amp) {
        this.y1 = y1;
        this.y2 = y2;
        mAmp = amp;
    }

    public double getY1() {
        return y1;
    }

    public double getY2() {
        return y2;
    }

    public double getAmp() {
        return mAmp;
    }
}
