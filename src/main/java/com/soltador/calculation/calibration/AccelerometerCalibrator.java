/*
 * Maps raw three-axis accelerometer readings to calibrated values using a matrix fitted from six
 * reference readings. The data constructor fits that matrix at once: it optionally removes
 * per-axis offsets, appends a constant 1 to each reading and least-squares fits the rows to the
 * unit vectors in mCalibrationOrder. calibratedValue then multiplies each new reading, extended
 * with a 1, by the fitted matrix. Without calibration data, readings pass through unchanged.
 */
package com.soltador.calculation.calibration;

import com.soltador.calculation.GloiEquations;
import com.soltador.calculation.LinearEquationSystem;
import com.soltador.utilities.Log;

public class AccelerometerCalibrator {

    private final static String TAG = AccelerometerCalibrator.class.getSimpleName();


    /**
     * The target vector for each of the six calibration readings, in the order the measurements
     * are stored. Row i of the measured data is fitted to row i here.
     */
    private final double[][] mCalibrationOrder = {
            {0, 0, -1},
            {0, 1, 0},
            {-1, 0, 0},
            {0, -1, 0},
            {1, 0, 0},
            {0, 0, 1}
    };
    /**
     * Holds the fitted matrix. It stays null if the fit never succeeded.
     */
    private double[][] mCalibrationMatrix;

    /** values to be substracted from measured values before matrix multiplication */
    private double mOffsetX, mOffsetY, mOffsetZ;
    /** true if the offsets are calculated and subtracted before the matrix multiplication */
    private boolean mRemoveOffsetFirst;

    private AccelerometerData mCalibrationData;

    public AccelerometerCalibrator() {

    }

    public AccelerometerCalibrator(AccelerometerData calibrationData) {
        mCalibrationData = calibrationData;
        calculateCalibration();
    }

    /**
     * Works in place and returns the same object it was given. When no calibration data was
     * supplied, the values are returned untouched.
     */
    private CalibratedData calibrateX(CalibratedData values) {
        CalibratedData results = values;
        if (mCalibrationData != null) {
            if (mRemoveOffsetFirst) {
                results.x -= mOffsetX;
                results.y -= mOffsetY;
                results.z -= mOffsetZ;
            }
            multiplyX(results, mCalibrationMatrix);
        }
        return results;
    }

    /**
     * A non-null reusedResult is overwritten and returned, which avoids an allocation per reading;
     * a caller keeping an earlier result must not pass it back in.
     */
    public CalibratedData calibratedValue(double valueX, double valueY, double valueZ, CalibratedData reusedResult) {
        CalibratedData results;
        if (reusedResult == null) {
            results = new CalibratedData(valueX, valueY, valueZ);
        } else {
            results = reusedResult;
            results.set(valueX, valueY, valueZ);
        }

        return calibrateX(results);
    }


    private void multiplyX(CalibratedData results, double[][] transformationMatrix) {
        // The trailing 1 makes the row four wide, so the fitted matrix can carry a constant offset
        // term next to the three axis terms. Only the first three product columns are read back.
        double[][] matrixX = new double[][]{{results.x, results.y, results.z, 1}};
        try {
            double[][] product = GloiEquations.multiply(matrixX, transformationMatrix);
            results.x = product[0][0];
            results.y = product[0][1];
            results.z = product[0][2];
        } catch (Exception e) {
            Log.e(TAG, "Failed to multiply matrices");
        }
    }

    private double[][] calibrationMatrixForMeasurements(double[][] measuredMatrix) {
        // Each reading becomes a row [x, y, z, 1], matching the row shape used later in multiplyX.
        double[][] sourceX = new double[measuredMatrix.length][4];
        for (int i = 0; i < measuredMatrix.length; i++) {
            sourceX[i] = new double[]{measuredMatrix[i][0], measuredMatrix[i][1], measuredMatrix[i][2], 1};
        }

        LinearEquationSystem linearEquationSystem = null;
        try {
            linearEquationSystem = GloiEquations.leastSquareTransform(sourceX, mCalibrationOrder);
        } catch (Exception e) {
            Log.e(TAG, "Failed to perform leastSquareTransform");
        }
        // A failed least-squares setup yields null, and the caller then keeps its previous matrix.
        if (linearEquationSystem != null) {
            return GloiEquations.solveLinear(linearEquationSystem.getA(), linearEquationSystem.getB());
        }
        else {
            return null;
        }
    }

    /**
     * Runs only from the data constructor, so mRemoveOffsetFirst is read at its construction-time
     * value here, which is false; in that case all three offsets are 0.
     */
    private void calculateCalibration() {
        double offsetXTmp = 0.0;
        double offsetYTmp = 0.0;
        double offsetZTmp = 0.0;
        if (mRemoveOffsetFirst) {
            for (int i = 0; i < AccelerometerData.NO_OF_ACCELEROMETER_MEASUREMENTS; i++) {
                // A reading whose x magnitude exceeds 0.6 is taken as x lying along gravity, and
                // its y and z values are summed into offsetXTmp. The same pattern is applied for y
                // and z.
                if (Math.abs(mCalibrationData.getxValues()[i]) > .6) {
                    offsetXTmp += mCalibrationData.getyValues()[i];
                    offsetXTmp += mCalibrationData.getzValues()[i];
                }
                if (Math.abs(mCalibrationData.getyValues()[i]) > .6) {
                    offsetYTmp += mCalibrationData.getxValues()[i];
                    offsetYTmp += mCalibrationData.getzValues()[i];
                }
                if (Math.abs(mCalibrationData.getzValues()[i]) > .6) {
                    offsetZTmp += mCalibrationData.getxValues()[i];
                    offsetZTmp += mCalibrationData.getyValues()[i];
                }
            }
        }


        // The divisor 4 equals the number of values summed when exactly two readings pass the test
        // for an axis. For example, summed values 0.01, 0.02, 0.03 and -0.02 give an offset of
        // 0.01.
        mOffsetX = offsetXTmp / 4;
        mOffsetY = offsetYTmp / 4;
        mOffsetZ = offsetZTmp / 4;

        double[][] measuredMatrix =
                new double[AccelerometerData.NO_OF_ACCELEROMETER_MEASUREMENTS][3];
        for (int i = 0; i < AccelerometerData.NO_OF_ACCELEROMETER_MEASUREMENTS; i++) {
            measuredMatrix[i] = new double[]{
                    mCalibrationData.getxValues()[i] - mOffsetX,
                    mCalibrationData.getyValues()[i] - mOffsetY,
                    mCalibrationData.getzValues()[i] - mOffsetZ
            };
        }
        double[][] calibrationMatrix = calibrationMatrixForMeasurements(measuredMatrix);
        // A failed fit leaves mCalibrationMatrix unchanged rather than clearing it.
        if (calibrationMatrix != null) {
            mCalibrationMatrix = calibrationMatrix;
        }
    }

    public boolean isRemoveOffsetFirst() {
        return mRemoveOffsetFirst;
    }

    public void setRemoveOffsetFirst(boolean removeOffsetFirst) {
        mRemoveOffsetFirst = removeOffsetFirst;
    }

    /**
     * An inner class, so each instance is tied to an enclosing calibrator. calibrateX writes the
     * package-visible fields directly.
     */
    public class CalibratedData {
        protected double x;
        protected double y;
        protected double z;

        public CalibratedData(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public void set(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
