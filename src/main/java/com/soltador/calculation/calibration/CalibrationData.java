/*
 * Abstract grouping of production, alignment and accelerometer data, with printing and a timestamp
 * comparison left to subclasses.
 */
package com.soltador.calculation.calibration;

public abstract class CalibrationData {

    public abstract void print();

    public abstract void setProductionData(ProductionData productionData);

    public abstract ProductionData getProductionData();

    public abstract void setAlignmentData(AlignmentData alignmentData);

    public abstract AlignmentData getAlignmentData();

    public abstract void setAccelerometerData(AccelerometerData accelerometerData);

    public abstract AccelerometerData getAccelerometerData();
    /**
     * Defines no rule itself; each subclass decides which timestamps must agree.
     */
    public abstract boolean doesTimestampsMatch(CalibrationData calibrationData);

}
