package com.soltador.calculation;

import com.soltador.math.FloatMath;
import com.soltador.utilities.Log;

/**
 * Handles calculations for straight line method.
 */
public class ShaftCalculation {
	
	/**
	 * TAG string.
	 */
	private static final String TAG = ShaftCalculation.class
			.getSimpleName();
	
	/* Fixed values; distance between probes and plates */
	/** Fixed value; specialTool is always mounted 0.01 m before\behind plate. */
	private static final double PROBEOFFSET = 0.01; // m
	/** Fixed value; specialTool has always fixed distance in between two probes */
	private static final double PROBEDISTANCE = 0.0666; // m
	
	// ** Impressed values
	/** Array will hold 3 Y values for stationary coupling probe. */
	protected double[] mStationaryYPos = new double[3];
	/** Array will hold 3 Y values for movable coupling probe. */
	protected double[] mMovableYPos = new double[3];
	/** Array will hold 3 roll angles for all rotational positions. */
	protected double[] mRoll = new double[3];
	/** Counts how often rotation position has been measured. */
	protected int mMeasureState;
	/** Limit of roll. */
	protected double mRollDiffLimit;

	/** Offset from stationary coupling to center of attached LDM. X value in special tool KS. */
	protected double mLDMCenterOffset;
	/** Offset from stationary coupling to attached LDS. X value in special tool KS. 
	 * NOTE: is independent of actual shaft clearance.*/
	protected double mLDSCenterOffset;
	/** Offset from front foot center to front foot. X value in special tool KS. */
	protected double mFrontFootCenterOffset;
	/** Offset from back foot center to back foot. X value in special tool KS. */
	protected double mBackFootCenterOffset;
	
	// CALCULATED AND DISPLAYED VALUES
	/** Calculated data from last measurement. */
	protected DataObject mMeasuredData = new DataObject();
	/** Calculated data for actual position (Stationary, movable Y position; roll angle). */
	protected DataObject mLiveData;
	/** Stationary zero point displacement sensor. Needed for live values. */
	protected double mLDSZeroPoint;
	/** Movable zero point displacement sensor. Needed for live values. */
	protected double mLDMZeroPoint;
	

	public ShaftCalculation()
	{
		// The constructor resets everything, so offsets are NaN until setLDMOfs() is called.
		init();
	}
	
	/**
	 * Restarts the measurement, resets the offsets to NaN and creates new data objects.
	 */
	public ShaftCalculation init()
	{
		Log.v(TAG, "init()");
		
		// ------ Initialize predefined values ------
		
		restartMeasurement();
		
		// Roll tolerance in which live values are valid
		mRollDiffLimit = Math.toRadians(5);
		
		// Offsets are unknown until setLDMOfs() is called
		mLDMCenterOffset = Double.NaN;
		mLDSCenterOffset = Double.NaN;
		mFrontFootCenterOffset = Double.NaN;
		mBackFootCenterOffset = Double.NaN;
		
		// Setup display struct
		mMeasuredData = new DataObject();
		mLiveData = new DataObject();
		
		return this;
	}
	
	/**
	 * Method clears Y and Roll value array and resets measured value counter. 
	 */
	public void restartMeasurement()
	{
		Log.v(TAG, "restartMeasurement()");
		mMeasureState = 0;
		mStationaryYPos = new double[3];
		mMovableYPos = new double[3];
		mRoll = new double[3];
	}
	
	/**
	 * Stores new offset values into class fields. Offset of LDS from stationary coupling is calculated taking
	 * fixed coupling distance and new LDM offset (ldmOfs) into account.
	 * @param ldmOfs New LDM offset position (x-direction in special tool KS)
	 * @param frontFootOfs new front foot position (x-direction in special tool KS)
	 * @param backFootOfs new back foot position (x-direction in special tool KS)
	 */
	public void setLDMOfs(double ldmOfs, double frontFootOfs, double backFootOfs)
	{
		Log.v(TAG, "setLDMOfs() ldmOfs: " + ldmOfs + " fFootOfs: " + frontFootOfs + " bFootOfs: " + backFootOfs);
		// The LDM offset is measured to the plate, and the probe sits PROBEOFFSET before it. For
		// example, ldmOfs = 0.05 gives mLDMCenterOffset = 0.04.
		mLDMCenterOffset = ldmOfs-PROBEOFFSET;
		// The two sensor offsets always sum to PROBEDISTANCE (0.0666 m), so they act as lever arms
		// for interpolating between the probes. With mLDMCenterOffset = 0.04, mLDSCenterOffset =
		// 0.0266.
		mLDSCenterOffset = PROBEDISTANCE - mLDMCenterOffset;
		mFrontFootCenterOffset = frontFootOfs;
		mBackFootCenterOffset = backFootOfs;
	}
	
	/**
	 * Stores value of displacement sensors including their rotation angle in soft coupling.<br>
	 * @param stationaryYPos value of stationary LDS for the current measure point (given as y position).
	 * @param movableYPos value of movable LDS for the current measure point (given as y position).
	 * @param rollAngle rotation angle about x-axis in RAD.
	 */
	public void setValuesForSC(double stationaryYPos, double movableYPos, double rollAngle)
	{
		Log.v(TAG, "setValuesForSC() mMeasureState: " + mMeasureState
				+ " sYPos: " + stationaryYPos + " mYPos: " + movableYPos + " rollAngle: " + rollAngle);
		
		// Save new values
		mStationaryYPos[mMeasureState] = stationaryYPos;
		mMovableYPos[mMeasureState] = movableYPos;
		mRoll[mMeasureState] = Math.toDegrees(rollAngle);
		
		// calculate values if third measurement was made
		if(mMeasureState == 2) {
			// Both arrays are replaced by the results of
			// CalculationUtil.calculateOffsetsAndAnglesWithRoll, so after the third point the
			// stored Y values are no longer the raw sensor readings. mRoll holds degrees here, not
			// radians.
			mStationaryYPos = CalculationUtil.calculateOffsetsAndAnglesWithRoll(mStationaryYPos, mRoll);
			mMovableYPos = CalculationUtil.calculateOffsetsAndAnglesWithRoll(mMovableYPos, mRoll);
			calculateOffsetsAndAngles();
		}
		
		// The counter is incremented after the calculation, so it reads 3 once a full set is
		// stored. A fourth call without restartMeasurement() writes index 3 and throws
		// ArrayIndexOutOfBoundsException.
		mMeasureState++;
	}
	
	/**
	 * Sets live values.
	 * @param sYPos stationary value from probe 1.
	 * @param mYPos movable value from probe 2.
	 * @param rollAngle roll angle.
	 */
	public void setLiveValuesForS(
			double sYPos, double mYPos, double rollAngle)
	{
		Log.v(TAG, "setLiveValuesForS() sYPos: " + sYPos + " mYPos: " + mYPos + " rollAngle: " + rollAngle);
		// Live readings are taken relative to the zero points from the last full measurement.
		// Before calculateOffsetsAndAngles() has run, both zero points are 0 and the raw values
		// are used unchanged.
		sYPos -= mLDSZeroPoint; mYPos -= mLDMZeroPoint;
		double dev = sYPos-mYPos;
		
		// The window is plus or minus mRollDiffLimit (5 degrees in radians) around +90 or -90
		// degrees. Only the horizontal values are updated here; vertical angle and offset keep
		// their previous values.
		if((rollAngle > FloatMath.HALF_PI-mRollDiffLimit && rollAngle < FloatMath.HALF_PI+mRollDiffLimit)
			|| (rollAngle < -FloatMath.HALF_PI+mRollDiffLimit && rollAngle > -FloatMath.HALF_PI-mRollDiffLimit))
		{	// horizontal measurement
			// The angle is in degrees and is scaled by sin(roll), so at -90 degrees the sign
			// flips. For example, dev = 0.000666 m gives atan2(0.000666, 0.0666), about 0.573
			// degrees, at +90 degrees.
			mLiveData.horizontalAngle =(((Math.atan2(dev, PROBEDISTANCE)*Math.sin(rollAngle))*180)/Math.PI);
			mLiveData.horizontalRatio = (mLiveData.horizontalAngle * Math.PI)/180;
			// This weights each probe reading by the distance of the other sensor and divides by
			// PROBEDISTANCE. That interpolates the offset at the coupling position. NaN offsets
			// make this NaN.
			mLiveData.horizontalOffset = 
				-(((sYPos*mLDMCenterOffset + mYPos*mLDSCenterOffset) / PROBEDISTANCE
					) * Math.sin(rollAngle));
			mLiveData.frontFootMove = mLiveData.horizontalOffset
				+ mLiveData.horizontalRatio * mFrontFootCenterOffset;
			mLiveData.backFootMove = mLiveData.horizontalOffset
				+ mLiveData.horizontalRatio * mBackFootCenterOffset;
			
			mLiveData.verticalRatio = Double.NaN;
			mLiveData.frontFootShims = Double.NaN;
			mLiveData.backFootShims = Double.NaN;
		} 
		else if( (rollAngle > -mRollDiffLimit && rollAngle < mRollDiffLimit)
				|| (rollAngle < -FloatMath.PI+mRollDiffLimit
					|| rollAngle > FloatMath.PI-mRollDiffLimit) ) 
		{	// vertical measurement
			// This uses -dev, whereas the horizontal branch uses dev. The vertical angle therefore
			// has the opposite sign convention from the horizontal one.
			mLiveData.verticalAngle = (((Math.atan2(-dev, PROBEDISTANCE)*Math.cos(rollAngle))*180)/Math.PI);
			mLiveData.verticalRatio = (mLiveData.verticalAngle * Math.PI)/180;
			mLiveData.verticalOffset =
				((sYPos*mLDMCenterOffset + mYPos*mLDSCenterOffset)
						/ PROBEDISTANCE) 
					* Math.cos(rollAngle);
			mLiveData.frontFootShims = mLiveData.verticalOffset
				+ mLiveData.verticalRatio * mFrontFootCenterOffset;
			mLiveData.backFootShims = mLiveData.verticalOffset
				+ mLiveData.verticalRatio * mBackFootCenterOffset;
			
			mLiveData.horizontalRatio = Double.NaN;
			mLiveData.frontFootMove = Double.NaN;
			mLiveData.backFootMove = Double.NaN;
		}
		else {
			// There are no live values available; clear live values
			mLiveData.horizontalRatio = Double.NaN;
			mLiveData.horizontalOffset = Double.NaN;
			mLiveData.frontFootMove = Double.NaN;
			mLiveData.backFootMove = Double.NaN;
			
			mLiveData.verticalRatio = Double.NaN;
			mLiveData.verticalOffset = Double.NaN;
			mLiveData.frontFootShims = Double.NaN;
			mLiveData.backFootShims = Double.NaN;
		}
	}
	
	/**
	 * Calculates the shaft offsets, angles and foot values from the three measured positions
	 * and copies them into the live values.
	 */
	public void calculateOffsetsAndAngles()
	{
		Log.v(TAG, "calculateOffsetAndAngles()");
		
		// horizontal: ( (S3_s - S1_s) - (S3_m - S1_m) ) / 2 / 0.0666
		double horOfsRad = ( (mStationaryYPos[2] - mStationaryYPos[0])
						- (mMovableYPos[2] - mMovableYPos[0]) )
						/ 2.0 / PROBEDISTANCE;
		
		// atan of a ratio: horOfsRad = 0.01 gives about 0.573 degrees.
		mMeasuredData.horizontalAngle = Math.toDegrees(Math.atan(horOfsRad));
		
		// hor shaft ofs: -( (S3_s - S1_s) * ofsLDMCenter + (S3_m - S1_m) * ofsLDSCenter ) / 2 / 0.0666
		mMeasuredData.horizontalOffset = 
			-((( (mStationaryYPos[2] - mStationaryYPos[0]) * mLDMCenterOffset
				+ (mMovableYPos[2] - mMovableYPos[0]) * mLDSCenterOffset ) / 2.0 )
			/ PROBEDISTANCE);
		
		// calculate live value average of starting position        
        mLDSZeroPoint = (mStationaryYPos[0] + mStationaryYPos[2]) / 2.0;
        mLDMZeroPoint = (mMovableYPos[0] + mMovableYPos[2]) / 2.0;
		
		// vertical angle: Atan2 ( (S2_m - zero_m) - (S2_s - zero_s), 0.0666 )
		double verticalAngle = 
		Math.atan2( 
				(mMovableYPos[1] - mLDMZeroPoint)
				- ((mStationaryYPos[1] - mLDSZeroPoint))
				, PROBEDISTANCE
			 );
		
		mMeasuredData.verticalAngle = Math.toDegrees(verticalAngle);
		
		// vertical shaft ofs: ( (S2_s - zero_s) * ofsLDMCenter + (S2_m - zero_m) * ofsLDSCenter ) / 0.0666
		mMeasuredData.verticalOffset = 
			(((mStationaryYPos[1] - mLDSZeroPoint) * mLDMCenterOffset)
				 + (mMovableYPos[1] - mLDMZeroPoint) * mLDSCenterOffset )
				 / PROBEDISTANCE;
		
		// Update remaining values from calculation processes
		mMeasuredData.horizontalRatio = Math.toRadians(mMeasuredData.horizontalAngle);
		mMeasuredData.verticalRatio = Math.toRadians(mMeasuredData.verticalAngle);
		// Foot values extrapolate offset plus ratio times distance. If setLDMOfs() was never
		// called, these are NaN.
		mMeasuredData.frontFootMove = mMeasuredData.horizontalOffset
			+ mMeasuredData.horizontalRatio * mFrontFootCenterOffset;
		mMeasuredData.backFootMove = mMeasuredData.horizontalOffset 
			+ mMeasuredData.horizontalRatio * mBackFootCenterOffset;
		mMeasuredData.frontFootShims = mMeasuredData.verticalOffset
			+ mMeasuredData.verticalRatio * mFrontFootCenterOffset;
		mMeasuredData.backFootShims = mMeasuredData.verticalOffset 
			+ mMeasuredData.verticalRatio * mBackFootCenterOffset;
		
		// Update live values with most recent measured values
		mLiveData.horizontalOffset = mMeasuredData.horizontalOffset;
		mLiveData.verticalOffset = mMeasuredData.verticalOffset;
		mLiveData.horizontalAngle = mMeasuredData.horizontalAngle;
		mLiveData.verticalAngle = mMeasuredData.verticalAngle;
		mLiveData.frontFootMove = mMeasuredData.frontFootMove;
		mLiveData.backFootMove = mMeasuredData.backFootMove;
		mLiveData.frontFootShims = mMeasuredData.frontFootShims;
		mLiveData.backFootShims = mMeasuredData.backFootShims;
	}
	
	/**
	 * Saves roll angle of given measure point.
	 * @param index number of measure point; format: 0, 1 or 2. Measure points are handled
	 * differently depending on the LD# that calculation algorithms should use and on coupling
	 * type. 
	 * @param roll in rad
	 */
	public void setRoll(int index, double roll)
	{
		// Roll is stored internally in degrees and converted back to radians in getRoll(). The
		// index must be 0 to 2.
		mRoll[index] = Math.toDegrees(roll);
	}
	
	/**
	 * Get horizontal offset.
	 * @return horizontalOffset
	 */
	public double getHorizontalOffset()
	{
		return mMeasuredData.horizontalOffset;
	}
	
	/**
	 * Get vertical offset.
	 * @return vertical offsets
	 */
	public double getVerticalOffset()
	{
		return mMeasuredData.verticalOffset;
	}
	
	/**
	 * Get horizontal angle.
	 * @return horizontal angle in Degree
	 */
	public double getHorizontalAngle()
	{
		return mMeasuredData.horizontalAngle;
	}
	
	/**
	 * Get vertical angle.
	 * @return vertical angle in Degree
	 */
	public double getVerticalAngle()
	{
		return mMeasuredData.verticalAngle;
	}
	
	/**
	 * Get horizontal ratio.
	 * @return horizontal ratio in Rad
	 */
	public double getHorizontalRatio()
	{
		return mMeasuredData.horizontalRatio;
	}
	
	/**
	 * Get vertical ratio.
	 * @return vertical ratio in Rad
	 */
	public double getVerticalRatio()
	{
		return mMeasuredData.verticalRatio;
	}
	
	/**
	 * Get horizontal front foot offset.
	 * @return horizontal front foot offsets
	 */
	public double getFrontFootMove() {
		return mMeasuredData.frontFootMove;
	}
	
	/**
	 * Get horizontal back foot offset.
	 * @return horizontal back foot offsets
	 */
	public double getBackFootMove() {
		return mMeasuredData.backFootMove;
	}
	
	/**
	 * Get vertical front foot shim.
	 * @return vertical front foot shim
	 */
	public double getFrontFootShims() {
		return mMeasuredData.frontFootShims;
	}

	/**
	 * Get vertical back foot shim.
	 * @return vertical back foot shim
	 */
	public double getBackFootShims() {
		return mMeasuredData.backFootShims;
	}
	
	// --- live values ---
	
	/**
	 * Get horizontal offset for live values.
	 * @return horizontalOffset
	 */
	public double getHorizontalOffsetLive()
	{
		return mLiveData.horizontalOffset;
	}
	
	/**
	 * Get vertical offset for live values.
	 * @return vertical offsets
	 */
	public double getVerticalOffsetLive()
	{
		return mLiveData.verticalOffset;
	}
	
	/**
	 * Get horizontal angle for live values.
	 * @return horizontal angle in Degree
	 */
	public double getHorizontalAngleLive()
	{
		return mLiveData.horizontalAngle;
	}
	
	/**
	 * Get vertical angle for live values.
	 * @return vertical angle in Degree
	 */
	public double getVerticalAngleLive()
	{
		return mLiveData.verticalAngle;
	}
	
	/**
	 * Get horizontal ratio for live values.
	 * @return horizontal ratio in Rad
	 */
	public double getHorizontalRatioLive()
	{
		return mLiveData.horizontalRatio;
	}
	
	/**
	 * Get vertical ratio for live values.
	 * @return vertical ratio in Rad
	 */
	public double getVerticalRatioLive()
	{
		return mLiveData.verticalRatio;
	}
	
	/**
	 * Get horizontal front foot offset for live values.
	 * @return horizontal front foot offsets
	 */
	public double getFrontFootMoveLive() {
		return mLiveData.frontFootMove;
	}
	
	/**
	 * Get horizontal back foot offset for live values.
	 * @return horizontal back foot offsets
	 */
	public double getBackFootMoveLive() {
		return mLiveData.backFootMove;
	}
	
	/**
	 * Get vertical front foot shim for live values.
	 * @return vertical front foot shim
	 */
	public double getFrontFootShimsLive() {
		return mLiveData.frontFootShims;
	}

	/**
	 * Get vertical back foot shim for live values.
	 * @return vertical back foot shim
	 */
	public double getBackFootShimsLive() {
		return mLiveData.backFootShims;
	}
	
	/**
	 * Get number of current measure state, i.e. how many measure points have been stored.
	 * @return measure state
	 */
	public int getMeasureState() {
		return mMeasureState;
	}
	
	/**
	 * Returns stationary Y position value for given measure point.
	 * Measure points are handled differently depending on the LD
	 * that calculation algorithms should use and on coupling
	 * type. 
	 * @param monitoringNo number of measure point
	 * @return stationary Y position
	 */
	public double getStationaryPos(int monitoringNo) {
		return mStationaryYPos[monitoringNo];
	}

	/**
	 * Return movable Y position value for given measure point.
	 * Measure point are handled differently depending on the LD
	 * that calculation algorithms should use and on coupling
	 * type. 
	 * @param monitoringNo number of measure point
	 * @return movable Y position
	 */
	public double getMovablePos(int monitoringNo) {
		return mMovableYPos[monitoringNo];
	}
	
	/**
	 * Returns roll angle for given measure point.
	 * @param monitoringNo number of measure point
	 * @return roll in rad
	 */
	public double getRoll(int monitoringNo) {
		// Roll is stored in degrees, so it is converted back to radians here.
		return Math.toRadians(mRoll[monitoringNo]);
	}
	
	/**
	 * Stores stationary Y position for given measure point.
	 * @param monitoringNo number of measure point
	 * @param stationaryYPos stationary Y position
	 */
	public void setStationaryYPos(int monitoringNo, double stationaryYPos) {
		this.mStationaryYPos[monitoringNo] = stationaryYPos;
	}

	/**
	 * Stores the movable Y position for the given measure point. The index must be 0 to 2.
	 */
	public void setMovableYPos(int monitoringNo, double movableYPos) {
		this.mMovableYPos[monitoringNo] = movableYPos;
	}
	
	/**
	 * Stores measure state, i.e. the index of the next measure point.
	 * @param measureState
	 */

	public void setMeasureState(int measureState) {
		// No range check is made. The value is used directly as the array index in
		// setValuesForSC(), so only 0 to 2 are writable.
		this.mMeasureState = measureState;
	}
	
	// SUBCLASS DEFINITIONS
	
	/** Struct to hold and display measured and live values. */
	protected class DataObject {
		protected double horizontalOffset;
		protected double verticalOffset;
		protected double horizontalAngle;
		protected double verticalAngle;
		protected double horizontalRatio;
		protected double verticalRatio;
		protected double frontFootMove;
		protected double backFootMove;
		protected double frontFootShims;
		protected double backFootShims;
	}
}
