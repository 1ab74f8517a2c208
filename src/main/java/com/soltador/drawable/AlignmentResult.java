/*
 * Draws a shaft-alignment result as a coupling bitmap and an engine bitmap, placing each through
 * its own Matrix, and records whether the measured angle and offset lie within the machine's
 * tolerances. calculateOffsets derives positions and a screen scale from the engine bitmap's
 * density, and setOffset then rebuilds both matrices from those positions, adding rotation and
 * vertical shift drawn from the measurements. setMachine must precede setOffset, because the two
 * conversion methods read tolerances from the machine without a null check. Subclasses supply the
 * drawing and hasThermalGrowth.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

public abstract class AlignmentResult extends Drawable
{
	
	protected String mOKMark = "✓";
	protected String mNOKMark = "✗";
	
	
	protected Bitmap mEngine;
	protected Bitmap mCoupling;
	
	protected Matrix mMatrixEngine;
	protected Matrix mMatrixCoupling;
	
	protected Paint mTextPaint;
	protected Paint mRectPaint;
	protected Paint mMarkPaint;
	
	protected Paint mFilledPaint;
	
	protected int mEngineY;
	protected int mEngineX;
	protected int mCouplingY;
	protected int mCouplingX;
	
	
	protected int mOKColor;
	protected int mNOKColor;
	
	protected String mAngleString;
	protected String mOffsetString;
	
	protected boolean mAngleWithinThreshold;
	protected boolean mOffsetWithinThreshold;
	
	protected float mScaleFactor; //Used for scaling down the drawing to fit the screen resolution
	
	private Machine mMachine;
	
	protected boolean mFlipEngine;
	/**
	 * Subtracted from the engine's Y in calculateOffsets and added back to the pivot Y in
	 * setOffset; it stays 0 unless a subclass assigns it.
	 */
	protected int 	  mEngineCouplingHeight;
	
	
	/**
	 * Offset Engine to Coupling in X Dimension
	 */
	protected float mCouplingOffsetXFactor = 0.4f;
	
	/**
	 * Offset Engine to Coupling in Y Dimension
	 */
	protected float mCouplingOffsetYFactor = 2.5f;
	
	/**
	 * When true, setOffset splits the angle between both bitmaps, turning each half the way in
	 * opposite directions about the same pivot.
	 */
	protected boolean mAverageAngle = false;
	
	protected boolean mFilledBackground;
	
	/**
	 * Added to the pivot point in setOffset only.
	 */
	protected float extraPivotX = 0;
	protected float extraPivotY = 0;


	

	
	
	public AlignmentResult(Bitmap coupling, Bitmap engine)
	{
		
		engine.getDensity();
				
			mTextPaint = new Paint();
			mRectPaint = new Paint();
			mMarkPaint = new Paint();
			
			mEngine = engine;
			mCoupling = coupling;
			
			mMatrixCoupling = new Matrix();
			mMatrixEngine = new Matrix();
			
			mTextPaint.setTextSize( 35f);
			mTextPaint.setAntiAlias(true);
			
			
			mRectPaint.setAntiAlias(true);
			mRectPaint.setStyle(Paint.Style.STROKE);
			
			mMarkPaint.setTextSize( 35f);
			mMarkPaint.setAntiAlias(true);
		
	}
	
	/**
	 * mFilledPaint exists only when fillBackground is true, so setFillColor is usable only on
	 * drawables built this way.
	 */
	public AlignmentResult(Bitmap coupling, Bitmap engine, boolean fillBackground)
	{
		this(coupling, engine);
		mFilledBackground = fillBackground;
		if(mFilledBackground)
		{
			mFilledPaint = new Paint();
			mFilledPaint.setStyle(Paint.Style.FILL);
		}
		
	}
	
	/**
	 * Example at density 320 with a 200-pixel-wide coupling of the same density: mCouplingY is
	 * 800; coupling on the left gives mCouplingX -80 and mEngineX 120, on the right 40 and 240;
	 * mScaleFactor is (160/320)/1.8, about 0.278.
	 */
	protected void calculateOffsets(boolean bCouplingLeft)
	{
		int density = mEngine.getDensity();
		
		mCouplingY = (int) (density * mCouplingOffsetYFactor);
		
		if(bCouplingLeft)
		{	
			mCouplingX = (int) (-mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor);
		}
		else
		{
			mCouplingX = (int)(mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor * 0.5f);
		}
		
		
		mEngineX = mCouplingX + mCoupling.getScaledWidth(density);
		
		
		mEngineY = (int) (mCouplingY + mCoupling.getScaledHeight(density) * 0.5f);
	
		mEngineY = (int)(mEngineY - mEngineCouplingHeight);
		
		//Pixels / DPI Ratio
		mScaleFactor = (160f/density) / 1.8f;
		
		//Mirror horizontally when flipped
		if(mFlipEngine)
		{
			// The matrices are not reset here, so calling this twice compounds the transforms;
			// setOffset resets them instead.
			mMatrixEngine.preScale(-1f, 1f);
			mMatrixCoupling.preScale(-1f, 1f);
		}
		
		//Scale down the drawing
		mMatrixCoupling.postScale(mScaleFactor, mScaleFactor);
		mMatrixEngine.postScale(mScaleFactor, mScaleFactor);
		
		
		// Applied as pre-translations, these move the bitmap before the mirror and scale, so a
		// flipped drawing lands at negative X.
		mMatrixCoupling.preTranslate(mCouplingX, mCouplingY);
		mMatrixEngine.preTranslate(mEngineX, mEngineY);
	
		
	
	}
	
	
	public boolean isResultWithinTolerance(double softFootResult,
			double thermalGrowthValue, double tolerance)
	{
		// The result is negated before comparison, e.g. result -0.05 and growth 0.03 give |0.05 -
		// 0.03| = 0.02; the test is strict, so a difference equal to the tolerance fails.
		softFootResult *= -1;
		
		return (tolerance > Math.abs(softFootResult - thermalGrowthValue));
		
	}
	
	
	
	public void setOffset(double softFootAngle, double softFootOffset, float angleTranslateX, float angleTranslateY, String alignmentType)
	{
		
		mMatrixEngine.reset();
		mMatrixCoupling.reset();
		
		// With preScale and postScale added below, an engine point is mirrored, moved here,
		// rotated about the pivot, shifted by the offset, scaled, then moved by the angle
		// translation.
		mMatrixEngine.preTranslate(mFlipEngine ? -mEngineX : mEngineX, mEngineY);
		
		
		float pivotPointX = (mFlipEngine ? -mEngineX : mEngineX) + extraPivotX
				;
		// The pivot uses unscaled coordinates, since rotation is applied before the scale.
		float pivotPointY = (float) mEngineY + mEngineCouplingHeight + extraPivotY;
		
		//Coupling rotates around the same pivot point as the engine
		if(mAverageAngle)
		{
			mMatrixCoupling.postRotate((float) convertAngleToVisualAngle(-softFootAngle * 0.5),
					pivotPointX, pivotPointY);

			mMatrixEngine.postRotate((float) convertAngleToVisualAngle(softFootAngle * 0.5),
					pivotPointX, pivotPointY);
		}
		else
		{
			mMatrixEngine.postRotate((float) convertAngleToVisualAngle(softFootAngle),
					pivotPointX, pivotPointY);
		}
		
		// Doubling gives a shift of at most 40 units before scaling.
		mMatrixEngine.postTranslate(0, (float) (convertOffsetToVisualOffset(softFootOffset) * 2));

		//Mirror horizontally when flipped
		if(mFlipEngine)
		{
			mMatrixEngine.preScale(-1f, 1f);
			mMatrixCoupling.preScale(-1f, 1f);
		}
		
		//Scale down the drawing
		mMatrixEngine.postScale(mScaleFactor, mScaleFactor);
		mMatrixCoupling.postScale(mScaleFactor, mScaleFactor);
		

		
		//Thermal growth results are checked against the thermal growth values
  	    
  	    if(mMachine != null)
  	    {
  	    	 // A nonzero, non-NaN vertical growth selects comparison against growth values; "vr"
  	    	 // in any case picks the vertical values and any other type the horizontal ones.
  	    	 if(mMachine.getThermalGrowthVerticalOffset() != 0 && !Double.isNaN(mMachine.getThermalGrowthVerticalOffset()))
  	    	 {
  	    		 if(alignmentType.equalsIgnoreCase("vr"))
  	       		{
  	    			 this.setOffsetWithinThreshold(isResultWithinTolerance(softFootOffset, 
       						mMachine.getThermalGrowthVerticalOffset(), 
       						mMachine.getAcceptableOffsetTolerance()));
       		         this.setAngleWithinThreshold(isResultWithinTolerance(softFootAngle, 
       		        		 mMachine.getThermalGrowthVerticalAngle(), 
               						mMachine.getAcceptableAngleTolerance()));
       	    	}
       	    	else
       	    	{
       	    		this.setOffsetWithinThreshold(isResultWithinTolerance(softFootOffset, 
       						mMachine.getThermalGrowthHorizontalOffset(), 
       						mMachine.getAcceptableOffsetTolerance()));
       		         this.setAngleWithinThreshold(isResultWithinTolerance(softFootAngle, 
       		        		 mMachine.getThermalGrowthHorizontalAngle(), 
               						mMachine.getAcceptableAngleTolerance()));
       	    		 Log.d("TOLERANCE_DEFAULT22", "HORIZONTAL => " + softFootOffset + " : " + softFootAngle + " : " +
       	    				 Math.abs(softFootOffset) + " : " + Math.abs(softFootAngle));
       	    	}
  	    	 }
  	    	 else
  	    	 {
  	    		 // Without thermal growth, each value passes when its magnitude is strictly below
  	    		 // the tolerance; when mMachine is null both flags keep their earlier values.
  	    		 this.setAngleWithinThreshold(
		    					(Math.abs(softFootAngle) < mMachine.getAcceptableAngleTolerance()) 
		    					  ? true : false);
		    		
		    		this.setOffsetWithinThreshold(
	    					(Math.abs(softFootOffset) < mMachine.getAcceptableOffsetTolerance()) 
	    					  ? true : false);
  	    	 } 
  	    } 
		
		
		// Coupling order is translate, mirror, optional rotation, scale, then the angle
		// translation, matching the engine's placement.
		mMatrixCoupling.preTranslate(mCouplingX, mCouplingY);
		mMatrixCoupling.postTranslate(angleTranslateX, angleTranslateY);
		
		mMatrixEngine.postTranslate(angleTranslateX, angleTranslateY);
	
		
	
	}
	
	
	/**
	 * A NaN can come from the conversion methods: a zero tolerance with a zero value makes si / s0
	 * equal 0 / 0.
	 */
	protected static boolean MatrixContainsNaN(Matrix matrix)
	{
	   float[] values = new float[9];
	   matrix.getValues(values);
	   for (int i = 0; i < 9; i++)
	        if (Float.isNaN(values[i]))
	        {
	        	return true;
	        }
	    return false;
	}
	

	
	@Override
	public void setAlpha(int alpha) {
		
	}
	
	public void setAngleString(String angle)
	{
		mAngleString = angle;
	}
	public void setOffsetString(String offset)
	{
		mOffsetString = offset;
	}
	
	
	public void setAngleWithinThreshold(boolean withinThreshold)
	{
		mAngleWithinThreshold = withinThreshold;
	}
	
	public void setOffsetWithinThreshold(boolean withinThreshold)
	{
		mOffsetWithinThreshold = withinThreshold;
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}
	
	/**
	 * 0 is the value of PixelFormat.UNKNOWN.
	 */
	@Override
	public int getOpacity() {
		return 0;
	}
	
	 /**
	  * Maps an angle to degrees of rotation on a cubic ease curve capped at 14. With tolerance
	  * 0.05, s0 is 0.4 and values under 0.036 give 0; angle 0.1 gives si 0.064, factor 1 - 0.84³ ≈
	  * 0.407, about 5.7 degrees; from 0.436 upward the result stays at 14.
	  */
	 protected double convertAngleToVisualAngle(double angle)
	 {
	    double a = 8;
	    double s0 = getMachine().getAcceptableAngleTolerance() * a;
	    double si = Math.abs(angle) - (0.09 * s0);

	    si = (si < 0) ? 0 : si;

	    double proportionFactor = 1 - (si / s0);
	    proportionFactor = (proportionFactor < 0) ? 0 : proportionFactor;

	    proportionFactor = 1 - Math.pow(proportionFactor, 3);

	    proportionFactor = (angle < 0) ? -proportionFactor : proportionFactor;


	    return proportionFactor * 14;
	 }
	
	

	 /**
	  * Same curve as the angle conversion, with the offset tolerance and a cap of 20.
	  */
	 protected double convertOffsetToVisualOffset(double offset)
	 {
	 	double a = 8;
	     double s0 = getMachine().getAcceptableOffsetTolerance() * a;
	     double si = Math.abs(offset) - (0.09 * s0);

	     si = (si < 0) ? 0 : si;

	     double proportionFactor = 1 - (si/s0);
	     proportionFactor = (proportionFactor < 0) ? 0 : proportionFactor;

	 	proportionFactor = 1 - Math.pow(proportionFactor, 3);

	 	proportionFactor = (offset < 0) ? -proportionFactor : proportionFactor;
	 	
	    return proportionFactor * (20);
	 }
	
	
	
	public void setMachine(Machine mMachine)
	{
		this.mMachine = mMachine;
	}
	
	public void setColors(int okColor, int nokColor)
	{
		mOKColor = okColor;
		mNOKColor = nokColor;
		
	}
	
	public void setFillColor(int color)
	{
		mFilledPaint.setColor(color);
	}
	
	
	/**
	 * Takes effect on the next calculateOffsets or setOffset.
	 */
	public void setFlipEngine(boolean flip)
	{
		mFlipEngine = flip;
	}
	
	/**
	 * Read only by calculateOffsets, so a change needs that call again.
	 */
	public void setCouplingOffsetFactor(float x, float y)
	{
		mCouplingOffsetXFactor = x;
		mCouplingOffsetYFactor = y;
	}
	
	/**
	 * calculateOffsets takes its density from this bitmap.
	 */
	public void setEngineBitmap(Bitmap b)
	{
		mEngine = b;
	}
	
	protected Machine getMachine()
	{
		return mMachine;
	}
	
	public void setAverageAngle(boolean bAverage)
	{
		mAverageAngle = bAverage;
	}
	
	public boolean isFlipEngine()
	{
		return mFlipEngine;
	}
	
	public abstract boolean hasThermalGrowth();
}
