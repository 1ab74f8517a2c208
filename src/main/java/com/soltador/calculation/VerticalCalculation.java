/*
 * Adds a bolt shim list to the base shaft calculation. Once the base offsets and angles are
 * computed, the horizontal and vertical ratios in mMeasuredData are projected onto bolts spaced
 * evenly around a flange. The results are then shifted so the largest value becomes zero.
 */
package com.soltador.calculation;

import com.soltador.math.FloatMath;

public class VerticalCalculation extends ShaftCalculationAdv {
    private int mBoltCount;
    private double mFlangeDiameter;
    private double[] mBoltResult;

    public VerticalCalculation() {
        init();
    }

    @Override
    public VerticalCalculation init() {
        restartMeasurement();
        super.init();
        mFlangeDiameter = 0.3;
        mBoltCount = 4;
        return this;
    }

    @Override
    public void setLDSOfs(double axialOffs, double diameter, double gap, double travel) {
        // The gap and travel arguments are reused as flange diameter and bolt count, with travel
        // truncated to an int (6.9 gives 6). The base class gets 0 for both.
        super.setLDSOfs(axialOffs, diameter, 0.0, 0.0);
        mFlangeDiameter = gap;
        mBoltCount = (int) travel;
    }

    @Override
    public void calculateOffsetsAndAngles() {
        super.calculateOffsetsAndAngles();
        // The shims are computed after the base calculation and read the ratios held in
        // mMeasuredData.
        calculateBoltShims();
    }

    private void calculateBoltShims() {
        mBoltResult = new double[mBoltCount];
        for (int i = 0; i < mBoltCount; i++) {
            // Bolt i sits at angle 2πi/n and the result is scaled by the flange radius. For 4
            // bolts, flange 0.3, horizontalRatio 0.01 and verticalRatio 0.02, the values are
            // 0.0015, -0.003, -0.0015 and 0.003.
            mBoltResult[i] = (mMeasuredData.horizontalRatio * Math.cos((FloatMath.TWO_PI * i) / mBoltCount)
                    - mMeasuredData.verticalRatio * Math.sin((FloatMath.TWO_PI * i) / mBoltCount))
                    * (mFlangeDiameter / 2);
        }

        // Subtracting the maximum makes every shim at most 0, with the highest bolt at exactly 0;
        // the example becomes -0.0015, -0.006, -0.0045, 0. A bolt count of 0 gives an empty array.
        double zeroVal = -Float.MAX_VALUE;
        for (int i = 0; i < mBoltCount; i++) {
            if (zeroVal < mBoltResult[i]) {
                zeroVal = mBoltResult[i];
            }
        }
        for (int i = 0; i < mBoltCount; i++) {
            mBoltResult[i] -= zeroVal;
        }
    }

    public double[] getBoltResult() {
        // Returns the internal array itself; it stays null until calculateOffsetsAndAngles has run
        // once.
        return mBoltResult;
    }
}
