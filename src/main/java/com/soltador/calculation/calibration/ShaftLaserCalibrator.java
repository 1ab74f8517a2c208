package com.soltador.calculation.calibration;

import com.soltador.calculation.GloiEquations;
import com.soltador.utilities.Log;
import com.soltador.utilities.VersionUtil;

/**
 * A class for calculating the calibration of a shaftlaser calibration parameters
 * from a raw data calibration data (PCB-data).
 */
public class ShaftLaserCalibrator {
	private static final String TAG = ShaftLaserCalibrator.class.getSimpleName();
    protected double mKs; //slope
    protected double mKb = 1.0;
    private double mYZeroOffset; //y-offset
    
    protected PsdData mCalibrationData;
    private String mFirmwareVersion;

	public ShaftLaserCalibrator() {
	}
	
	/**
	 * An instance of a ShaftLaserCalibrator which includes all the calculations
	 * @param calibrationData the Raw-data from PCB. If this data is bad then result of the calculations will be bad too.
	 * @param firmwareVersion the firmware version of the sensor, or "N/A" if unknown.
	 */
	public ShaftLaserCalibrator( PsdData calibrationData, String firmwareVersion ){
		mCalibrationData = calibrationData;
		mFirmwareVersion = firmwareVersion;
		calculateConstants( mCalibrationData.getRefValues(), mCalibrationData.getRawValuesY1(), mCalibrationData.getRawValuesY2());
	}
	
	/**
	 * Sends a detector value and receives a calibrated Y value.
	 * @param detectorValue a detector value struct with two values y1 and y2. 
	 * @return a calibrated Y value, or NaN if the detector value is out of range.
	 */
	public double calibratedValue( ShaftlaserDetectorValue detectorValue ){
		// Comparing a value with itself is false only for NaN, so either input being NaN returns
		// NaN before any range check runs.
		if( detectorValue.y1 != detectorValue.y1 || detectorValue.y2 != detectorValue.y2 ){	//check NAN
			return Double.NaN;	
		}
			
		// each ADC value must lie within the valid detector range
		if( detectorValue.y1 < 240.0 
				|| detectorValue.y1 > 62976.0
				|| detectorValue.y2 < 240.0
				|| detectorValue.y2 > 62976.0 ) {
			return Double.NaN;
		}
			
		// Both inputs are already limited to 240..62976 here, so the sum only needs a separate
		// window: 35000..73000 rejects pairs where each value alone is plausible but the total is
		// not.
		final double sum = detectorValue.y1 + detectorValue.y2;
		
		if ( sum < 35000.0 
				|| sum > 73000.0 ){
			return Double.NaN;
		}				
		
		return ShaftlaserCalibratorCalibratedYFromDetectorValue( detectorValue, getKb(), getKs(), getYZeroOffset() );		
	}


	/**
	 * Function to determine if current calibration data is valid
	 * @return true if calibration data is present, has a plausible timestamp and a plausible slope
	 */
	public boolean isCalibrationValid(){
		// validate calibration data received from sensor 
		if ( mCalibrationData == null || mCalibrationData.getTimestamp() <= 1000 || Math.abs( mKs ) <= 5.0 ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Calculates the calibrated Y value from a detector value
	 * @param value detectorValue a detector value struct with two values y1 and y2.
	 * @return calibrated Y value from detector value
	 */
	protected double ShaftlaserCalibratorCalibratedYFromDetectorValue( final ShaftlaserDetectorValue value, final double kB_, final double pKs_, final double pYZeroOffset_ ){
		// Weighted normalized difference: Ks*(y1 - Kb*y2)/(y1 + Kb*y2) - offset. Example with
		// Ks=10, Kb=1, offset=0, y1=30000, y2=20000: 10*10000/50000 = 2.0. A zero denominator
		// gives infinity or NaN, but calibratedValue never reaches this formula with such inputs.
		double calibratedY = (pKs_*(value.getY1() - kB_*value.getY2()))/(value.getY1() + kB_*value.getY2()) - pYZeroOffset_;	
		return calibratedY;
	}

	/**
	 *  Returns a transposed matrix. 
	 * @param polynomParameters a matrix with polynom parameters.
	 * @return a transposed matrix if there was a matrix as input
	 * 	otherwise null.
	 */
	protected double[][] transposedPolynomFromSolution(  double[][] polynomParameters ){
		// A zero-length outer array returns null before [0] is read; a null argument is not
		// checked and throws.
		if( polynomParameters.length <= 0 || polynomParameters[0].length <= 0 ){
			return null;
		}
		return GloiEquations.transposed(polynomParameters);
	}

	
	/**
	 * This function will do necessary calculations to the calibration data and set the ks and y-zero offset.<br>
	 * The function will be called automatically once when the class is constructed with a valid calibration data.<br>
	 *  
	 * @param refValues the reference values of the calibration data.
	 * @param rawValuesY1 a measured array
	 * @param rawValuesY2 a measured array
	 */
	protected void calculateConstants( float[] refValues, float[] rawValuesY1, float[] rawValuesY2 ){
		if( refValues == null || rawValuesY1 == null || rawValuesY2 == null ){
			Log.w(TAG, "null arguments in calculateConstants()");
			// With null inputs, Ks and the offset are both set to zero, so isCalibrationValid
			// reports false afterwards.
			setKs(0);
			setYZeroOffset(0);
			return;
		}
		double ks = calculateKs(refValues,rawValuesY1,rawValuesY2);
		Log.d(TAG, "Ks " + ks );
		// A null or "N/A" version skips the sign check, so Ks keeps the sign produced by the fit.
		if( mFirmwareVersion != null && !mFirmwareVersion.equals("N/A") ) {
			// Firmware older than 1.0.0 gets the opposite Ks sign. This must happen before
			// calculateOffset, which reads mKs.
			if(VersionUtil.versionCompare( mFirmwareVersion, "1.0.0" ) == -1 ) {
				ks = -ks;
			}
		}
		// setKs must come before calculateOffset, because the offset is computed from the stored
		// mKs.
		setKs(ks);
		
		double yZeroOffset = calculateOffset( refValues,rawValuesY1,rawValuesY2 );
		Log.d(TAG, "Y Zero offset " + yZeroOffset);
		setYZeroOffset(yZeroOffset);
	}
	
	/**
	 * This function will calculate the slope value.
	 * @param refValues the reference values of the calibration data.
	 * @param rawValuesY1 a measured array
	 * @param rawValuesY2 a measured array
	 * @return the slope value or 0 if an argument is null.
	 */
	protected double calculateKs( float[] refValues, float[] rawValuesY1, float[] rawValuesY2 ){
		if( refValues == null || rawValuesY1 == null || rawValuesY2 == null ){
			Log.w(TAG, "null arguments in calculateKs()");
			return 0;
		}
		
		int length = refValues.length;
		// A and Y are sized from refValues, so both raw arrays need at least that many elements or
		// the loop below throws.
		double[] A = new double[length];

			double[] Y = new double[length];
			//each element
			for (int i=0; i < length; i++) {				
				A[i] = refValues[i];			
				
			}
		
			for (int i=0; i < length; i++) {				
				// Unweighted (y1 - y2)/(y1 + y2) for each sample, with no Kb applied. If both raw
				// values at one index are zero, the result is NaN.
				Y[i] = (((double) rawValuesY1[i] - rawValuesY2[i]) / ((double) rawValuesY1[i] + rawValuesY2[i]));				
			}
			// first order fit of the normalized difference against the reference values
			double  M[][]  = GloiEquations.polynomForFittingMeasuredValues(Y,GloiEquations.transposed(A),1);
			
			// the slope
			return M[1][0];
		
	}
	
	/**
	 * This function will calculate the y-zero offset.
	 * @param refValues the reference values of the calibration data.
	 * @param rawValuesY1 a measured array
	 * @param rawValuesY2 a measured array
	 * @return the y-zero offset value
	 */
	protected double calculateOffset( float[] refValues, float[] rawValuesY1, float[] rawValuesY2 ) {
		if( refValues == null || rawValuesY1 == null || rawValuesY2 == null ){
			Log.w(TAG, "null arguments in calculateKs()");
			return 0;
		}
			
		// Takes the middle sample, for example index 4 of 9 or index 5 of 11. An empty refValues
		// array gives index 0 and throws on the raw arrays.
		int indexMidPoint = refValues.length / 2;
		ShaftlaserDetectorValue midPoint = new ShaftlaserDetectorValue( rawValuesY1[indexMidPoint], rawValuesY2[indexMidPoint], 0 );
		// The offset is the calibrated Y at the midpoint, computed with the current mKs and mKb
		// and a zero offset. A later change to Kb does not recompute it.
		return ShaftlaserCalibratorCalibratedYFromDetectorValue(midPoint, mKb, mKs, 0);
	}

	/**
	 * stores the ks(slope) in local variable
	 * @param pKs ks(slope) value
	 */
	protected void setKs(double pKs){
		mKs = pKs;
	}

	/**
	 * returns the ks(slope) value stored in local variable.
	 * @return the ks(slope) value stored in local variable.
	 */
	protected double getKs(){
		return mKs;
	}

	/**
	 * sets the y zero offset of the shaft laser calibrator which is used to shift the measured Y values 
	 * to match the real displacement.
	 * @param pYZeroOffset value used to shift the real reference point to the mechanical zero point of the laser.
	 */
	protected void setYZeroOffset(double pYZeroOffset) {
		mYZeroOffset = pYZeroOffset;
	}

	/**
	 * Returns the y zero offset of the shaft laser calibrator which is used to shift the measured Y values 
	 * to match the real displacement.
	 * @return the value used to shift the real reference point to the mechanical zero point of the laser.
	 */
	protected double getYZeroOffset() {
		return mYZeroOffset;
	}

	/**
	 * Kb starts at 1.0, which makes the weighted formula equal the plain normalized difference
	 * used by the fit.
	 */
	public double getKb() {
		return mKb;
	}

	public void setKb( double pKb ) {
		this.mKb = pKb;
	}

	
	
}
