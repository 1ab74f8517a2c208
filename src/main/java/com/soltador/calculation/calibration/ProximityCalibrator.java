/*
 * Turns two raw proximity sensor channels into calibrated distances. Construction fits a
 * polynomial per channel, mapping that channel's raw calibration values to the shared reference
 * values. calibratedValue then evaluates each polynomial at a new raw reading. isCalibrationValid
 * reports whether both fits produced coefficients and the data carries a plausible timestamp.
 */
package com.soltador.calculation.calibration;

import com.soltador.calculation.GloiEquations;
import com.soltador.utilities.Log;

public class ProximityCalibrator {

    private static final String TAG = ProximityCalibrator.class.getSimpleName();

    private final ProximityData mCalibrationData;
    private double[] mCalibrationPolynomA;
    private double[] mCalibrationPolynomB;
    private final GloiEquations mGloiEquations;

    /**
     * The polynomials are fitted once here, so changing the data object afterwards has no effect
     * on them.
     */
    public ProximityCalibrator(ProximityData calibrationData) {
        mGloiEquations = new GloiEquations();
        mCalibrationData = calibrationData;
        calculatePolynoms();
    }

    /**
     * A non-null reusedResult has its a and b overwritten and is returned, so the caller's earlier
     * values are lost.
     */
    public CalibratedData calibratedValue(float rawValueA, float rawValueB,
            CalibratedData reusedResult) {
        CalibratedData results;
        if (reusedResult == null) {
            results = new CalibratedData();
        } else {
            results = reusedResult;
        }
        results.setA(GloiEquations.polynomValue(mCalibrationPolynomA, rawValueA));
        results.setB(GloiEquations.polynomValue(mCalibrationPolynomB, rawValueB));
        return results;
    }

    private double[][] transposedPolynomFromSolution(double[][] polynomMatrix) {
        // Yields null for an empty solution matrix instead of transposing it.
        if (polynomMatrix.length > 0 && polynomMatrix[0].length > 0) {
            return GloiEquations.transposed(polynomMatrix);
        } else {
            return null;
        }
    }

    private void calculatePolynoms() {
        // The reference array's length sets the size, so both raw arrays must be at least that
        // long. Each float is copied into a double array for the fitting routine.
        int size = mCalibrationData.getRefValues().length;
        double[][] valuesRef = new double[size][1];
        for (int i = 0; i < size; i++) {
            valuesRef[i] = new double[]{mCalibrationData.getRefValues()[i]};
        }
        double[] valuesA = new double[size];
        for (int i = 0; i < valuesA.length; i++) {
            valuesA[i] = mCalibrationData.getRawValuesA()[i];
        }
        double[] valuesB = new double[size];
        for (int i = 0; i < valuesB.length; i++) {
            valuesB[i] = mCalibrationData.getRawValuesB()[i];
        }

        // Each channel is fitted separately against the same references, with 7 passed to the
        // fitting routine.
        double[][] polynomCoefficientsA = GloiEquations
                .polynomForFittingMeasuredValues(valuesA, valuesRef, 7);
        double[][] polynomCoefficientsB = GloiEquations
                .polynomForFittingMeasuredValues(valuesB, valuesRef, 7);
        if (polynomCoefficientsA != null && polynomCoefficientsB != null) {
            // The solver's coefficient matrix is transposed, and its first row is kept as the
            // coefficient array.
            mCalibrationPolynomA = transposedPolynomFromSolution(polynomCoefficientsA)[0];
            mCalibrationPolynomB = transposedPolynomFromSolution(polynomCoefficientsB)[0];
        } else {
            // The polynomials stay null here, so isCalibrationValid returns false.
            Log.w(TAG, "Could not solve equation system for indushaft sensor calibration");
        }
    }

    /**
     * Needs a timestamp above 1000 and two non-empty polynomials. A freshly built ProximityData
     * has timestamp 0, so it always fails this check.
     */
    public boolean isCalibrationValid() {
        return mCalibrationData.getTimestamp() > 1000
                && mCalibrationPolynomA != null && mCalibrationPolynomA.length > 0
                && mCalibrationPolynomB != null && mCalibrationPolynomB.length > 0;
    }

    /**
     * An inner class holding the two calibrated channel values.
     */
    public class CalibratedData {
        private double a, b;

        public CalibratedData() {
        }
        public CalibratedData(double a, double b) {
            this.a = a;
            this.b = b;
        }

        public void setA(double a) {
            this.a = a;
        }

        public void setB(double b) {
            this.b = b;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }
    }
}
