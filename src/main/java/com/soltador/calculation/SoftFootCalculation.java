package com.soltador.calculation;

import com.soltador.math.FloatMath;

/**
 * Collects eight height readings per side, each with a roll value, and derives offsets, angles and
 * foot corrections from them. All lengths are in metres. Many vertical and live getters return 0
 * rather than the computed fields.
 */
public class SoftFootCalculation implements ICalculation {

    /**
     * Added to each measured arm offset in setLDSOfs, so the lever arm reaches the far face of the
     * sensor arm.
     */
    private static final double SENSORDEPTH = 0.009; // Dicke des SensorArmes in Metern

    // Initial-Daten, werden jeweils im init gesetzt
    private double mLDSCenterOffset; // Breite bis zum Messarm, aufgenommen auf der Seite des Lasers
    private double mLDMCenterOffset; // Breite bis zum Messarm, aufgenommen auf der Seite der Wasserwaage
    private double mFrontFootCenterOffset; // Abstand des vorderen (moveable) Fusses zur Wellenmitte
    private double mBackFootCenterOffset; // Abstand des hinteren (stationary) Fusses zur Wellenmitte

    // Offsets für Hinterfuss ebene
    private double mLDSShaftOffset;
    private double mLDMShaftOffset;
    private double mLDMZeroPoint;
    private double mLDSZeroPoint;


    private double[] mStationaryYPos; // Messarray - die Höhenmesswerte der beiden proximity-sensoren auf der einlaufseitigen Seite
    private double[] mMovableYPos; // Messarray - die Höhenmesswerte der beiden proximity-sensoren auf der auslaufseitigen Seite des Triebstranges
    private double[] mRoll;
    private int mMeasureState;


    // Ergebnis-Daten
    private double horizontalAngle; // horizontaler Winkel zwischen movable und stationary base
    private double horizontalOffset; // horizontaler Offset zwischen movable und stationary base
    private double verticalAngle; // vertikaler Winkel zwischen movable und stationary base
    private double verticalOffset; // vertikaler Offset zwischen movable und stationary base

    private double horizontalRatio; // Steigung des horizontalen Angle
    private double verticalRatio; // Steigung des vertikaler Angle

    private double frontFootMove;
    private double frontFootShims;
    private double backFootMove;
    private double backFootShims;

    // Lage zwischen den Frames; 0..3, 0=nahe W, 3= nahe S
    private double[] mFrameDistortionIndex;

    private double mRollDiffLimit;

    @Override
    public SoftFootCalculation init() {

        restartMeasurement();
        // Kept in radians to match the roll inputs. It is set here but not read by the code shown.
        mRollDiffLimit = Math.toRadians(5.0); // Genauigkeit, um Sensoren fuer gleichen Ort zu erkennen

        // Default arm distances of 0.109 m are used until setLDSOfs replaces them with measured
        // values plus SENSORDEPTH.
        mLDMCenterOffset = 109.0 / 1000.0; // Messarmabstand
        mLDSCenterOffset = 109.0 / 1000.0; // Messarmabstand

        mFrontFootCenterOffset = 300.0 / 1000.0; // Frontfussabstand
        mBackFootCenterOffset = 600.0 / 1000.0; // Backfussabstand

        // The shaft offsets also enter the zero-point and vertical-angle geometry, so changing
        // them shifts every vertical result.
        mLDSShaftOffset = 0.15; // TODO: This can be defined anywhere
        mLDMShaftOffset = 0.15;

        return this;
    }

    /**
     * Clears the fill index and replaces all arrays with zeros. Readings from a previous run
     * cannot leak into the next one.
     */
    @Override
    public void restartMeasurement() {
        mMeasureState = 0;
        mStationaryYPos = new double[8];
        mMovableYPos = new double[8];
        mRoll = new double[8];
        mFrameDistortionIndex = new double[4];
    }

    @Override
    public void setLDSOfs(double ldsOfs, double ldmOfs, double footMovable, double footStationary)
    {
        // The stored offset is the measured value plus SENSORDEPTH. For example, 0.1 m measured
        // gives 0.109 m, the same as the default in init.
        mLDSCenterOffset = ldsOfs + SENSORDEPTH; // Breite der beiden Messarme bis zur Welle: Messwert + Dicke der Waage
        mLDMCenterOffset = ldmOfs + SENSORDEPTH;

        mFrontFootCenterOffset = footMovable;
        mBackFootCenterOffset = footStationary;
    }

    @Override
    public void setValuesForSC(double lds, double ldm, double roll0, double roll1) {
        // The two roll readings are averaged into one value. For example, 0.2 and 0.4 are stored
        // as 0.3.
        setValuesForSC(lds, ldm, (roll0 + roll1) * 0.5);
    }

    /**
     * Fills slots 0 to 7 in call order. The slot index is the measuring position, and calculations
     * read fixed slots.
     */
    public void setValuesForSC(double lds, double ldm, double roll) {
        // Messwerte ueber die acht Positionen hinaus werden verworfen
        if (mMeasureState < 8) {
            mStationaryYPos[mMeasureState] = lds;
            mMovableYPos[mMeasureState] = ldm;
            mRoll[mMeasureState] = roll;
            ++mMeasureState;
        }
    }

    // Scaling zur Berechnung der relativen verdrehungen zwischen den einzelnen Frames
    public void calculateFrameDistortionIndices() {
        // The result is negative when the front foot lies farther from the shaft than the back
        // foot.
        double distance = mBackFootCenterOffset - mFrontFootCenterOffset;
        double offset = mLDSCenterOffset + mLDMCenterOffset;
        // Pairs slots (0,1), (2,3), (4,5) and (6,7). All eight slots must be filled, or the zeros
        // from restartMeasurement enter the result.
        for(int i = 0; i < 4; ++i) {
            double dvTop = mStationaryYPos[i * 2 + 1] - mStationaryYPos[i * 2];
            double dvBottom = mMovableYPos[i * 2 + 1] - mMovableYPos[i * 2];
            // Example: distance 0.3, offset 0.218, dvTop 0.002, dvBottom 0.001 gives
            // 2*0.3*(0.001/0.218), about 0.00275.
            mFrameDistortionIndex[i] = 2 * distance * ((dvTop - dvBottom) / offset);
        }
    }

    @Override
    public void calculateOffsetsAndAngles() {
        // The sum of both arm lengths is the baseline that every angle below is measured against.
        double offset = mLDSCenterOffset + mLDMCenterOffset;

        {
            // The horizontal block uses only slots 0 and 2. The vertical block uses slot 1 and the
            // zero points set here.
            double dvTop = mStationaryYPos[2] - mStationaryYPos[0];
            double dvBottom = mMovableYPos[2] - mMovableYPos[0];
            double dv = (dvTop - dvBottom) / 2;

            horizontalAngle = Math.atan(dv / offset);
            // Converted to degrees here. The ratio step further down converts it back to radians.
            horizontalAngle = horizontalAngle * 180.0 / FloatMath.PI;

            // Horizontalen Offset berechnen: Anfahrwinkel verbiegt sich, also im Schwerpunkt
            horizontalOffset = mStationaryYPos[2] - mStationaryYPos[0]; // Differenz Messarmabstand * vertikaler Angle
            // Each side's difference is weighted by the opposite arm length, which interpolates to
            // the point between the arms.
            horizontalOffset *= mLDMCenterOffset;
            horizontalOffset += (mMovableYPos[2] - mMovableYPos[0]) * mLDSCenterOffset; // Differenz Messarmabstand * vertikaler Angle
            horizontalOffset /= -2;
            horizontalOffset /= offset;

            // Anfahrwinkel - Verschiebung in Seite
            double dvmtest = mLDMShaftOffset / Math.cos(Math.atan(dv / offset)) - mLDMShaftOffset;
            double dvstest = mLDSShaftOffset / Math.cos(Math.atan(dv / offset));
            // These zero points must be computed before the vertical block runs, because that
            // block reads them.
            mLDSZeroPoint = (mStationaryYPos[0] + mStationaryYPos[2]) / 2 - dvmtest ;
            mLDMZeroPoint = (mMovableYPos[0] + mMovableYPos[2]) / 2 + (dvstest - mLDSShaftOffset);
        }

        {
            double dvTop = mStationaryYPos[1] - mLDSZeroPoint; // Differenz Messarm * Messarmabstand * Hebel der Sensornase
            double dvBottom = mMovableYPos[1] - mLDMZeroPoint;
            double test = (dvBottom - dvTop);
            test = test + mLDSShaftOffset + mLDMShaftOffset;
            // atan2 keeps the correct quadrant, and offset is positive whenever both arm lengths
            // are.
            verticalAngle = Math.atan2(test, offset);// Vertikale Neigung in radiant
            verticalAngle = verticalAngle * 180.0 / FloatMath.PI;


            // ToDo: Geometrie Wellenschraege mit einbeziehen
            test = Math.sqrt(Math.pow(test, 2.0f) + Math.pow(offset, 2.0f));
            // acos returns NaN if the combined shaft offset exceeds test. That NaN then spreads to
            // the vertical offset and the shims.
            verticalAngle = -(Math.acos((mLDSShaftOffset + mLDMShaftOffset) / test) * 180.0 / FloatMath.PI
                    + verticalAngle - 90.0);

            double dvmtest = mLDMShaftOffset / Math.cos(verticalAngle * FloatMath.PI / 180.0) - mLDMShaftOffset;
            double dvstest = mLDSShaftOffset / Math.cos(verticalAngle * FloatMath.PI / 180.0) - mLDSShaftOffset;

            verticalOffset = -(
                    mLDMCenterOffset * (mStationaryYPos[1]  + dvmtest - mLDSZeroPoint)
                    + mLDSCenterOffset * (mMovableYPos[1] - dvstest - mLDMZeroPoint)
                    ) / offset; // ToDo: Punkt in Welle bestimmen
        }

        // Steigungen errechnen
        horizontalRatio = CalculationUtil.convertRadianToRatio(horizontalAngle * FloatMath.PI / 180.0);
        verticalRatio = CalculationUtil.convertRadianToRatio(verticalAngle * FloatMath.PI / 180.0);

        // Foot corrections are linear in the distance from the shaft: ratio times distance plus
        // offset.
        frontFootMove = horizontalRatio * mFrontFootCenterOffset + horizontalOffset;
        backFootMove = horizontalRatio * mBackFootCenterOffset + horizontalOffset;
        frontFootShims = verticalRatio * mFrontFootCenterOffset + verticalOffset;
        backFootShims = verticalRatio * mBackFootCenterOffset + verticalOffset;
    }

    /**
     * The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public double getFrameDistortionIndex(int index) {
        return mFrameDistortionIndex[index];
    }

    @Override
    public double getBackFootMove() {
        return backFootMove;
    }

    public void setBackFootMove(double backFootMove) {
        this.backFootMove = backFootMove;
    }

    @Override
    public double getBackFootShims() {
        return backFootShims;
    }

    @Override
    public double getStationaryPos(int index) {
        return mStationaryYPos[index];
    }

    @Override
    public double getMovablePos(int index) {
        return mMovableYPos[index];
    }

    @Override
    public double getFrontFootMove() {
        return frontFootMove;
    }

    @Override
    public double getFrontFootShims() {
        return frontFootShims;
    }

    @Override
    public double getHorizontalAngle() {
        return horizontalAngle;
    }

    @Override
    public double getHorizontalOffset() {
        return horizontalOffset;
    }

    @Override
    public double getHorizontalRatio() {
        return horizontalRatio;
    }

    @Override
    public int getMeasureState() {
        return mMeasureState;
    }

    /**
     * There is no range check. A value of 8 or more makes setValuesForSC ignore further readings.
     */
    public void setMeasureState(int newState) {
        mMeasureState = newState;
    }

    /**
     * The index must be 0 to 7, because the arrays are sized in restartMeasurement.
     */
    public void setStationaryYPos(int ind, double val) {
        mStationaryYPos[ind] = val;
    }

    public void setMovableYPos(int ind, double val) {
        mMovableYPos[ind] = val;
    }

    public void setRoll(int ind, double val) {
        mRoll[ind] = val;
    }

    @Override
    public double getBackFootMoveLive() {
        return 0;
    }

    @Override
    public double getBackFootShimsLive() {
        return 0;
    }

    @Override
    public double getFrontFootMoveLive() {
        return 0;
    }

    @Override
    public double getFrontFootShimsLive() {
        return 0;
    }

    @Override
    public double getHorizontalAngleLive() {
        return 0;
    }

    @Override
    public double getHorizontalOffsetLive() {
        return 0;
    }

    @Override
    public double getHorizontalRatioLive() {
        return 0;
    }

    @Override
    public double getRoll(int i) {
        return 0;
    }

    /**
     * Returns 0, not the verticalAngle computed in calculateOffsetsAndAngles.
     */
    @Override
    public double getVerticalAngle() {
        return 0;
    }

    @Override
    public double getVerticalAngleLive() {
        return 0;
    }

    @Override
    public double getVerticalOffset() {
        return 0;
    }

    @Override
    public double getVerticalOffsetLive() {
        return 0;
    }

    @Override
    public double getVerticalRatio() {
        return 0;
    }

    @Override
    public double getVerticalRatioLive() {
        return 0;
    }

    @Override
    public void setLiveValuesForS(double lds, double ldm, double roll, double roll2) {

    }
}
