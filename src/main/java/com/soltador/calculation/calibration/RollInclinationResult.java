/*
 * Immutable value object carrying an inclination together with top and side calibration values.
 */
package com.soltador.calculation.calibration;

public class RollInclinationResult {

    private final double inclination;
    private final double topCalibration;
    private final double sideCalibration;

    /**
     * All fields are final and set only here, so an instance never changes after construction.
     */
    public RollInclinationResult(double inclination, double topCalibration, double sideCalibration) {
        this.inclination = inclination;
        this.topCalibration = topCalibration;
        this.sideCalibration = sideCalibration;
    }

    public double getInclination() {
        return inclination;
    }

    public double getTopCalibration() {
        return topCalibration;
    }

    public double getSideCalibration() {
        return sideCalibration;
    }
}
