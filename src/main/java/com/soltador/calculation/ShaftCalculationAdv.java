package com.soltador.calculation;

import com.soltador.math.FloatMath;
import com.soltador.utilities.Log;

/**
 * This class is the calculation component.
 * The alignment calculation is executed from the
 * data input value to result output.
 * The calculation expects as complete as possible data set.
 */
public class ShaftCalculationAdv extends ShaftCalculation implements ICalculation {
    private static final String TAG = ShaftCalculationAdv.class.getSimpleName();

    private static final double SENSORDEPTH = 0.009; // added to the sensor center offsets

    private double mLDMShaftOffset; // distance between LDM sensor and shaft measurement beam
    private double mLDSShaftOffset; // distance between LDS sensor and shaft measurement beam

    private double mThermalGrowthHorizontalAngle;
    private double mThermalGrowthHorizontalOffset;
    private double mThermalGrowthVerticalAngle;
    private double mThermalGrowthVerticalOffset;

    /**
     * Creates an uninitialized calculation; call {@link #init()} before use.
     */
    public ShaftCalculationAdv() {
    }

    /**
     * Initializes the calculation.
     * This must called one time to set the default values for the calculation.
     *
     * @return this instance of the ShaftCalculationAdv class
     */
    @Override
    public ShaftCalculationAdv init() {
        Log.v(TAG, "init()");

        restartMeasurement();
        // mRollDiffLimit sets the half-width of the roll-angle bands used in setLiveValuesForS.
        mRollDiffLimit = 0.7853981852531433; // about π/4
        // The offsets stay NaN until setLDSOfs is called, so every result stays NaN until then.
        mLDSCenterOffset = Double.NaN;
        mLDMCenterOffset = Double.NaN;
        mFrontFootCenterOffset = Double.NaN;
        mBackFootCenterOffset = Double.NaN;

        // The default is 0.15 m between each sensor and its beam. The acos geometry divides the
        // sum of these offsets by c.
        mLDSShaftOffset = 0.15;
        mLDMShaftOffset = 0.15;

        mMeasuredData = new DataObject();
        mLiveData = new DataObject();
        return this;
    }

    /**
     * Saves the sensor center offsets and the foot offsets.
     * The calculation needs these values to execute the calculation for results.
     *
     * @param ldsOfs   center offset of the LDS sensor
     * @param ldmOfs   center offset of the LDM sensor
     * @param fFootOfs center offset of the front foot
     * @param bFootOfs center offset of the back foot
     */
    @Override
    public void setLDSOfs(final double ldsOfs, final double ldmOfs, final double fFootOfs, final double bFootOfs) {
        Log.v(TAG, "setLDSOfs() ldsOfs: " + ldsOfs + " ldmOfs: " + ldmOfs + " fFootOfs: " + fFootOfs + " bFootOfs: " + bFootOfs);
        // SENSORDEPTH is added once, when the offsets are stored. Calling this method again
        // replaces the values rather than stacking the depth.
        mLDSCenterOffset = ldsOfs + SENSORDEPTH; // add the sensor depth
        mLDMCenterOffset = ldmOfs + SENSORDEPTH; // add the sensor depth
        mFrontFootCenterOffset = fFootOfs;
        mBackFootCenterOffset = bFootOfs;
    }

    /**
     * Distances for SC.
     *
     * @see ShaftCalculation#setValuesForSC(double, double, double)
     */
    @Override
    public void setValuesForSC(final double stationaryYPos, final double movableYPos, final double rollStationary, final double rollMovable) {
        Log.v(TAG, "setValuesForSC() sYPos: " + stationaryYPos + " mYPos: " + movableYPos + " rollAngleS: " + rollStationary + " rollAngleM: " + rollMovable);
        // The two roll angles are averaged on the circle, so angles on opposite sides of ±π
        // average to ±π and not to 0.
        super.setValuesForSC(stationaryYPos, movableYPos, Math.atan2(Math.sin(rollStationary) + Math.sin(rollMovable), Math.cos(rollStationary) + Math.cos(rollMovable)));
    }

    /**
     * Calculations for advanced. Results will be calculated depending on the last data set and the roll angles.
     *
     * @param rollStationary    the roll angle of the stationary in [rad]
     * @param rollMovable       the roll angle of the movable in [rad]
     * @see ShaftCalculation#setLiveValuesForS(double, double, double, double)
     */
    @Override
    public void setLiveValuesForS(final double stationaryYPos, final double movableYPos, final double rollStationary, final double rollMovable) {
        Log.v(TAG, "setLiveValuesForS() sYPos: " + stationaryYPos + " mYPos: " + movableYPos + " rollAngleS: " + rollStationary + " rollAngleM: " + rollMovable);

        double rollAngle = Math.atan2(Math.sin(rollStationary) + Math.sin(rollMovable), Math.cos(rollStationary) + Math.cos(rollMovable));

        // calculate diffs
        double diffLDS = stationaryYPos - mLDSZeroPoint;
        double diffLDM = movableYPos - mLDMZeroPoint;
        double dh = mLDSCenterOffset + mLDMCenterOffset; // sum of both sensor center offsets
        double diffP2 = diffLDS - diffLDM; // difference of the two sensor readings
        double angle = Math.atan2(diffP2 + mLDSShaftOffset + mLDMShaftOffset, dh);
        // c is the hypotenuse of the triangle with legs (diffP2 + both shaft offsets) and dh, so
        // it is never smaller than the shaft-offset sum. acos below therefore stays within its
        // domain while dh is nonzero. Example: diffP2 = 0, shaft offsets 0.15 + 0.15 and dh = 0.4
        // give c = 0.5.
        double c = Math.sqrt(Math.pow(diffP2 + mLDSShaftOffset + mLDMShaftOffset, 2) + Math.pow(dh, 2));

        // calculate angle horizontal
        double alpha = angle + Math.acos((mLDSShaftOffset + mLDMShaftOffset) / c) - FloatMath.HALF_PI;

        // The horizontal share of the angle scales with sin(roll). At roll 0 the whole angle is
        // vertical, and at roll ±π/2 it is horizontal.
        mLiveData.horizontalAngle = alpha * Math.sin(rollAngle);

        // calculate angle vertical
        alpha = Math.acos((mLDSShaftOffset + mLDMShaftOffset) / c) + angle - FloatMath.HALF_PI;

        mLiveData.verticalAngle = -alpha * Math.cos(rollAngle);

        // calculate offset horizontal
        double m = mLDMShaftOffset / Math.cos(mLiveData.horizontalAngle) - mLDMShaftOffset;
        double s = mLDSShaftOffset / Math.cos(mLiveData.horizontalAngle) - mLDSShaftOffset;
        // The offset is the reading interpolated by the two center offsets, weighted over dh. Each
        // sensor's reading is weighted by the other sensor's distance.
        double offset = ((diffLDS - m) * mLDMCenterOffset + (diffLDM + s) * mLDSCenterOffset) / dh;

        mLiveData.horizontalOffset = -offset * Math.sin(rollAngle);

        // calculate offset vertical
        m = mLDMShaftOffset / Math.cos(mLiveData.verticalAngle) - mLDMShaftOffset;
        s = mLDSShaftOffset / Math.cos(mLiveData.verticalAngle) - mLDSShaftOffset;
        offset = ((diffLDS + m) * mLDMCenterOffset + (diffLDM - s) * mLDSCenterOffset) / dh;

        mLiveData.verticalOffset = offset * Math.cos(rollAngle);
        
        Log.v("AAAA1", String.format("%.5f", mLiveData.horizontalOffset) + ".." + String.format("%.5f", mLiveData.horizontalAngle) + ".." + String.format("%.5f", mMeasuredData.horizontalAngle) + ".." + String.format("%.5f", mThermalGrowthHorizontalAngle));
        Log.v("AAAA2", String.format("%.5f", mLiveData.verticalOffset) + ".." + String.format("%.5f", mLiveData.verticalAngle) + ".." + String.format("%.5f", mMeasuredData.verticalAngle) + ".." + String.format("%.5f", mThermalGrowthVerticalAngle));
        
        // subtract the target values
        mLiveData.horizontalAngle -= mThermalGrowthHorizontalAngle;
        mLiveData.horizontalRatio = mLiveData.horizontalAngle;
        mLiveData.verticalAngle -= mThermalGrowthVerticalAngle;
        mLiveData.verticalRatio = mLiveData.verticalAngle;
        mLiveData.horizontalOffset -= mThermalGrowthHorizontalOffset;
        mLiveData.verticalOffset -= mThermalGrowthVerticalOffset;

        Log.v("AAAA3", String.format("%.5f", mLiveData.horizontalOffset) + ".." + String.format("%.5f", mLiveData.horizontalAngle) + ".." + String.format("%.5f", mMeasuredData.horizontalAngle) + ".." + String.format("%.5f", mThermalGrowthHorizontalAngle));
        Log.v("AAAA4", String.format("%.5f", mLiveData.verticalOffset) + ".." + String.format("%.5f", mLiveData.verticalAngle) + ".." + String.format("%.5f", mMeasuredData.verticalAngle) + ".." + String.format("%.5f", mThermalGrowthVerticalAngle));

        // calculate move and shim thickness for live values
        double ha = mMeasuredData.horizontalAngle - mThermalGrowthHorizontalAngle;
        double ho = mMeasuredData.horizontalOffset - mThermalGrowthHorizontalOffset;
        double va = mMeasuredData.verticalAngle - mThermalGrowthVerticalAngle;
        double vo = mMeasuredData.verticalOffset - mThermalGrowthVerticalOffset;

        mLiveData.frontFootMove = mFrontFootCenterOffset * ha + ho;
        mLiveData.backFootMove = mBackFootCenterOffset * ha + ho;
        mLiveData.frontFootShims = mFrontFootCenterOffset * va + vo;
        mLiveData.backFootShims = mBackFootCenterOffset * va + vo;

        // depending on the roll angle, use the live values for moves or for shims
        if ((rollAngle > FloatMath.HALF_PI - mRollDiffLimit && rollAngle < FloatMath.HALF_PI + mRollDiffLimit) ||
            (rollAngle < -FloatMath.HALF_PI + mRollDiffLimit && rollAngle > -FloatMath.HALF_PI - mRollDiffLimit)) {
            mLiveData.frontFootMove = mFrontFootCenterOffset * mLiveData.horizontalRatio + mLiveData.horizontalOffset;
            mLiveData.backFootMove = mBackFootCenterOffset * mLiveData.horizontalRatio + mLiveData.horizontalOffset;
        } else if ((rollAngle > -mRollDiffLimit && rollAngle < mRollDiffLimit) ||
                   (rollAngle < -FloatMath.PI + mRollDiffLimit || rollAngle > FloatMath.PI - mRollDiffLimit)) {
            mLiveData.frontFootShims = mFrontFootCenterOffset * mLiveData.verticalRatio + mLiveData.verticalOffset;
            mLiveData.backFootShims = mBackFootCenterOffset * mLiveData.verticalRatio + mLiveData.verticalOffset;
        }
    }

    /**
     * Calculate offsets and angles of the stationary and the movable
     * part of the machine.
     */
    @Override
    public void calculateOffsetsAndAngles() {
        Log.v(TAG, "calculateOffsetsAndAngles()");
        // calculate angle horizontal
        double st = (((mStationaryYPos[2] - mStationaryYPos[0]) - (mMovableYPos[2] - mMovableYPos[0])) / 2.0);
        double dh = mLDSCenterOffset + mLDMCenterOffset;
        double l0 = st / dh;

        // Here plain atan of displacement over dh is used. Unlike the live path, this leaves out
        // the shaft-offset geometry for the horizontal angle.
        mMeasuredData.horizontalAngle = Math.atan(l0);
        
        l0 = ((((mStationaryYPos[2] - mStationaryYPos[0]) * mLDMCenterOffset + (mMovableYPos[2] - mMovableYPos[0]) * mLDSCenterOffset) / 2.0)) / dh;

        mMeasuredData.horizontalOffset = -l0;

        // calculate the zero points
        double dm = mLDMShaftOffset / Math.cos(mMeasuredData.horizontalAngle) - mLDMShaftOffset; // shaft offset correction for LDM (depending on the horizontal angle)
        double ds = mLDSShaftOffset / Math.cos(mMeasuredData.horizontalAngle) - mLDSShaftOffset; // shaft offset correction for LDS (depending on the horizontal angle)
        mLDSZeroPoint = ((mStationaryYPos[0] + mStationaryYPos[2]) / 2.0) - dm;
        mLDMZeroPoint = ((mMovableYPos[0] + mMovableYPos[2]) / 2.0) + ds;

        // calculate angle vertical
        st = (mStationaryYPos[1] - mLDSZeroPoint) - (mMovableYPos[1] - mLDMZeroPoint);
        double angle = Math.atan2(st + mLDSShaftOffset + mLDMShaftOffset, dh);
        double cs = Math.sqrt(Math.pow(st + mLDSShaftOffset + mLDMShaftOffset, 2) + Math.pow(dh, 2));
        double alpha = angle + Math.acos((mLDSShaftOffset + mLDMShaftOffset) / cs) - FloatMath.HALF_PI;

        // The sign is flipped here to match the live path, where the vertical angle is
        // -alpha·cos(roll) with roll ≈ 0.
        mMeasuredData.verticalAngle = -alpha;

        // calculate offset vertical
        dm = mLDMShaftOffset / Math.cos(mMeasuredData.verticalAngle) - mLDMShaftOffset;
        ds = mLDSShaftOffset / Math.cos(mMeasuredData.verticalAngle) - mLDSShaftOffset;
        l0 = ((mStationaryYPos[1] - dm - mLDSZeroPoint) * mLDMCenterOffset + (mMovableYPos[1] + ds - mLDMZeroPoint) * mLDSCenterOffset) / dh;

        mMeasuredData.verticalOffset = l0;
        
        Log.v("AAAA5", String.format("%.5f", mLiveData.horizontalOffset) + ".." + String.format("%.5f", mLiveData.horizontalAngle) + ".." + String.format("%.5f", mMeasuredData.horizontalAngle) + ".." + String.format("%.5f", mThermalGrowthHorizontalAngle));
        Log.v("AAAA6", String.format("%.5f", mLiveData.verticalOffset) + ".." + String.format("%.5f", mLiveData.verticalAngle) + ".." + String.format("%.5f", mMeasuredData.verticalAngle) + ".." + String.format("%.5f", mThermalGrowthVerticalAngle));

        // calculate move and shim thickness for live values
        double ha = mMeasuredData.horizontalAngle - mThermalGrowthHorizontalAngle;
        double ho = mMeasuredData.horizontalOffset - mThermalGrowthHorizontalOffset;
        double va = mMeasuredData.verticalAngle - mThermalGrowthVerticalAngle;
        double vo = mMeasuredData.verticalOffset - mThermalGrowthVerticalOffset;

        // The ratio is the angle in radians. Multiplying it by a foot's center offset gives that
        // foot's linear displacement.
        mMeasuredData.horizontalRatio = mMeasuredData.horizontalAngle;
        mMeasuredData.verticalRatio = mMeasuredData.verticalAngle;

        // The measured feet use untargeted values, while the live copy below has the
        // thermal-growth targets removed.
        mMeasuredData.frontFootMove = mMeasuredData.horizontalRatio * mFrontFootCenterOffset + mMeasuredData.horizontalOffset;
        mMeasuredData.backFootMove = mMeasuredData.horizontalRatio * mBackFootCenterOffset + mMeasuredData.horizontalOffset;
        mMeasuredData.frontFootShims = mMeasuredData.verticalRatio * mFrontFootCenterOffset + mMeasuredData.verticalOffset;
        mMeasuredData.backFootShims = mMeasuredData.verticalRatio * mBackFootCenterOffset + mMeasuredData.verticalOffset;

        // The live data is reset to the measured-minus-target state. The next live update
        // therefore starts from the fresh measurement and not from stale values.
        mLiveData.horizontalRatio = ha;
        mLiveData.verticalRatio = va;

        mLiveData.horizontalOffset = ho;
        mLiveData.verticalOffset = vo;

        mLiveData.horizontalAngle = ha;
        mLiveData.verticalAngle = va;

        mLiveData.frontFootMove = mFrontFootCenterOffset * ha + ho;
        mLiveData.backFootMove = mBackFootCenterOffset * ha + ho;
        mLiveData.frontFootShims = mFrontFootCenterOffset * va + vo;
        mLiveData.backFootShims = mBackFootCenterOffset * va + vo;

        Log.v("AAAA7", String.format("%.5f", mLiveData.horizontalOffset) + ".." + String.format("%.5f", mLiveData.horizontalAngle) + ".." + String.format("%.5f", mMeasuredData.horizontalAngle) + ".." + String.format("%.5f", mThermalGrowthHorizontalAngle));
        Log.v("AAAA8", String.format("%.5f", mLiveData.verticalOffset) + ".." + String.format("%.5f", mLiveData.verticalAngle) + ".." + String.format("%.5f", mMeasuredData.verticalAngle) + ".." + String.format("%.5f", mThermalGrowthVerticalAngle));

    }

    /**
     * Set the target alignment value for the alignment calculation.
     *
     * @param targetHorizontalAngle  the angle target for 'horizontal' direction
     * @param targetHorizontalOffset the offset target for 'horizontal' direction
     * @param targetVerticalAngle    the angle target for 'vertical' direction
     * @param targetVerticalOffset   the offset target for 'vertical' direction
     */
    public void setTargetValues(double targetHorizontalAngle, double targetHorizontalOffset, double targetVerticalAngle, double targetVerticalOffset) {
        Log.v(TAG, "setTargetValues() targetHorizontalAngle: " + targetHorizontalAngle + " targetHorizontalOffset: " + targetHorizontalOffset + " targetVerticalAngle: " + targetVerticalAngle + " targetVerticalOffset: " + targetVerticalOffset);
        // The targets are stored in the thermal-growth fields and are subtracted from every later
        // live and measured result.
        mThermalGrowthHorizontalAngle = targetHorizontalAngle;
        mThermalGrowthHorizontalOffset = targetHorizontalOffset;
        mThermalGrowthVerticalAngle = targetVerticalAngle;
        mThermalGrowthVerticalOffset = targetVerticalOffset;
    }

    /**
     * Get the distance between the LDM sensor and its measuring beam.
     *
     * @return the distance between the LDM sensor and its measuring beam in [m]
     */
    public double getLDMShaftOffset() {
        return mLDMShaftOffset;
    }

    /**
     * Set the distance between the LDM sensor and its measuring beam.
     *
     * @param ldmShaftOffset distance between the LDM sensor and its measuring beam in [m]
     */
    public void setLDMShaftOffset(double ldmShaftOffset) {
        this.mLDMShaftOffset = ldmShaftOffset;
    }

    /**
     * Get the distance between the LDS sensor and its measuring beam.
     *
     * @return the distance between the LDS sensor and its measuring beam in [m]
     */
    public double getLDSShaftOffset() {
        return mLDSShaftOffset;
    }

    /**
     * Set the distance between the LDS sensor and its measuring beam.
     *
     * @param ldsShaftOffset distance between the LDS sensor and its measuring beam in [m]
     */
    public void setLDSShaftOffset(double ldsShaftOffset) {
        this.mLDSShaftOffset = ldsShaftOffset;
    }

    /**
     * This writes the same fields as setTargetValues.
     */
    @Deprecated
    public void setThermalGrowthValues(double thermalGrowthHorizontalAngle, double thermalGrowthHorizontalOffset, double thermalGrowthVerticalAngle, double thermalGrowthVerticalOffset) {
        this.mThermalGrowthHorizontalAngle = thermalGrowthHorizontalAngle;
        this.mThermalGrowthHorizontalOffset = thermalGrowthHorizontalOffset;
        this.mThermalGrowthVerticalAngle = thermalGrowthVerticalAngle;
        this.mThermalGrowthVerticalOffset = thermalGrowthVerticalOffset;
    }

    @Deprecated
    public double getThermalGrowthHorizontalAngle() {
        return mThermalGrowthHorizontalAngle;
    }

    @Deprecated
    public void setThermalGrowthHorizontalAngle(double thermalGrowthHorizontalAngle) {
        this.mThermalGrowthHorizontalAngle = thermalGrowthHorizontalAngle;
    }

    @Deprecated
    public double getThermalGrowthHorizontalOffset() {
        return mThermalGrowthHorizontalOffset;
    }

    @Deprecated
    public void setThermalGrowthHorizontalOffset(double thermalGrowthHorizontalOffset) {
        this.mThermalGrowthHorizontalOffset = thermalGrowthHorizontalOffset;
    }

    @Deprecated
    public double getThermalGrowthVerticalAngle() {
        return mThermalGrowthVerticalAngle;
    }

    @Deprecated
    public void setThermalGrowthVerticalAngle(double thermalGrowthVerticalAngle) {
        this.mThermalGrowthVerticalAngle = thermalGrowthVerticalAngle;
    }

    @Deprecated
    public double getThermalGrowthVerticalOffset() {
        return mThermalGrowthVerticalOffset;
    }

    @Deprecated
    public void setThermalGrowthVerticalOffset(double thermalGrowthVerticalOffset) {
        this.mThermalGrowthVerticalOffset = thermalGrowthVerticalOffset;
    }

}
