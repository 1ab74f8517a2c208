/*
 * Renders a side view of a spacer-shaft alignment result. Coupling, spacer and engine bitmaps are
 * placed by matrices, with the spacer and engine tilted by the measured angle and offset. The two
 * values are printed as text with pass or fail marks. The constructor fixes layout positions from
 * bitmap density, setAngles rebuilds every matrix and the threshold flags, and draw only reads
 * them, so setAngles must run before draw shows a current result. When the machine reports
 * vertical thermal growth, the pass ranges move to thermal targets and the engine is tinted red.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.soltador.calculation.SpacerCalculation;
import com.soltador.objects.Machine;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.utilities.DrawUtil;

public class VerticalSpacerResult extends SpacerAlignmentResult
{
	// constants
	private static final int HORIZONTAL_PADDING  = 15;
	
	/**
	 * Text x used when the offset value sits in the left half, and the baseline y shared by the
	 * offset text and its mark.
	 */
	private static final int A_ANGLE_X = 20;
	private static final int A_ANGLE_Y = 44;

	/**
	 * Same pair for the angle text and its mark; the right-half x is computed from canvas width
	 * plus HORIZONTAL_PADDING instead.
	 */
	private static final int B_ANGLE_X = 20;
	private static final int B_ANGLE_Y = 44;

	// spacer relative to coupling
	private float mSpacerX = 0;
	private float mSpacerY = 0;
	
	// spacer matrix
	protected Matrix mMatrixSpacer;
	/**
	 * Matrices for the cold position under thermal growth, rebuilt in setAngles only while
	 * hasThermalGrowth is true.
	 */
	protected Matrix mMatrixColdEngine = new Matrix();
	protected Matrix mMatrixColdSpacer = new Matrix();
	
	// spacer bitmap
	protected Bitmap mSpacer;
	// paint for warm engine
	private Paint mWarmPaint = new Paint();

	public VerticalSpacerResult(Bitmap engine, Bitmap coupling, Bitmap spacer, boolean flipped, boolean filledBackground)
	{
		super( engine, coupling, filledBackground);
		
		// setup warm paint
		mWarmPaint.setAntiAlias(true);
		// SRC_IN keeps the bitmap's alpha but replaces its colour, so an engine drawn with this
		// paint appears as a solid red silhouette.
		mWarmPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#BD0000"), PorterDuff.Mode.SRC_IN));

		// setup engine_coupling height and y-offset factor
		mCouplingOffsetYFactor = 3.75f;
		
		// mSpacer and mEngineCouplingHeight must be set before calculateOffsets, which reads the
		// spacer width and the coupling height.
		mSpacer = spacer;
		mMatrixSpacer = new Matrix();
		
		mEngineCouplingHeight = getEngineCouplingHeight(coupling);

		// calculate offsets and scale factor
		calculateOffsets(flipped);
	}

	/**
	 * Height of the engine's coupling point below the engine bitmap's top: 45% of the engine
	 * height, scaled to the coupling bitmap's density. It reads mEngine, which this class never
	 * assigns, so it relies on the superclass constructor having run.
	 */
	protected int getEngineCouplingHeight(Bitmap coupling){
		int density = coupling.getDensity();
		return (int)(0.45f * mEngine.getScaledHeight(density));
	}

	public VerticalSpacerResult(Bitmap engine, Bitmap coupling, Bitmap spacer, boolean flipped)
	{
		// Defaults to no filled background strip.
		this(engine, coupling, spacer, flipped, false);
	}
	
	@Override
	protected void calculateOffsets(boolean flipped)
	{
		int density = mEngine.getDensity();
		
		// The vertical offset grows with density, e.g. 3.75 × 160 = 600.
		mCouplingY = (int)(mCouplingOffsetYFactor * density);
		
		// Flipped places the coupling a full scaled width times the x factor to the left;
		// otherwise it goes half that distance to the right.
		if (flipped)
		{
			mCouplingX = (int)(-mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor);
		}
		else
		{
			mCouplingX = (int)(mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor * 0.5f);
		}

		// The spacer begins at the coupling's right edge and the engine at the spacer's right
		// edge, so mEngineX - mSpacerX equals the spacer width.
		mSpacerX = mCouplingX + mCoupling.getScaledWidth(density);
		mSpacerY = mCouplingY;

		// Puts the engine so that its coupling point, mEngineCouplingHeight below its top, lines
		// up with the coupling's vertical centre.
		mEngineY = (int)(mCoupling.getScaledHeight(density) * 0.5f  + mCouplingY) - mEngineCouplingHeight;
		mEngineX = (int)(mSpacerX + mSpacer.getScaledWidth(density));
		
		// Shrinks the scene as density rises: at 160, (120 / 160) / 1.8 ≈ 0.417.
		mScaleFactor = (120f / (float)density) / 1.8f;
	}
	
	/**
	 * Rebuilds the engine, coupling and spacer matrices from a measured angle and offset, then
	 * sets the pass flags that draw reads; dx and dy shift the whole scene. Each call resets the
	 * matrices first, so repeated calls replace transforms rather than stacking them.
	 */
	public void setAngles(double horizontalAngle, double horizontalOffset, float dx, float dy)
	{
		double verticalAngle = convertAngleToVisualAngle(horizontalAngle);
		double verticalOffset = convertAngleToVisualAngle(horizontalOffset);
		int density = mSpacer.getDensity();
		
		mMatrixEngine.reset();
		mMatrixCoupling.reset();
		mMatrixSpacer.reset();
		
		mMatrixEngine.preTranslate( mFlipEngine ? -mEngineX : mEngineX, mEngineY);
		// The engine turns by offset plus angle around its coupling point at its left edge, so it
		// pivots where it meets the spacer.
		mMatrixEngine.postRotate((float) (verticalOffset + verticalAngle), mFlipEngine ? -mEngineX : mEngineX, mEngineY + (float)mEngineCouplingHeight);
		// Vertical drop of the spacer's far end, found as spacer width times the sine of the
		// angle; e.g. width 200 at 30° gives 100. It is applied so that the engine follows the
		// tilted spacer.
		float zDistEngine = (float) ((mEngineX - mSpacerX) * Math.sin(Math.toRadians(verticalAngle)) * 1.0);
		mMatrixEngine.postTranslate(0, mFlipEngine ? -zDistEngine : zDistEngine);
		
		mMatrixSpacer.preTranslate( mFlipEngine ? -mSpacerX : mSpacerX, mSpacerY);
		mMatrixSpacer.postRotate((float) verticalAngle, mFlipEngine ? -mSpacerX : mSpacerX, mSpacerY + (float)mEngineCouplingHeight);

		// preScale mirrors each bitmap in its own coordinates before the translations, pairing
		// with the negated x positions above to draw the scene right-to-left.
		if (mFlipEngine)
		{
			mMatrixEngine.preScale(-1, 1);
			mMatrixCoupling.preScale(-1, 1);
			mMatrixSpacer.preScale(-1, 1);
		}
		
		// Scaling is post-applied so it also covers the positions and rotations.
		mMatrixEngine.postScale(mScaleFactor, mScaleFactor);
		mMatrixCoupling.postScale(mScaleFactor, mScaleFactor);
		mMatrixSpacer.postScale(mScaleFactor, mScaleFactor);
		
		//------------------------------------------------------------
		// detect if measured angles are within acceptable threshold
		SpacerMachine spacerMachine = (SpacerMachine)getMachine();
		// Without thermal growth, each value must be strictly inside ± tolerance of zero.
		if (!hasThermalGrowth())
		{
			setAngleWithinThreshold( Math.abs(horizontalAngle) < spacerMachine.getAcceptableAngleTolerance());

			setOffsetWithinThreshold( Math.abs(horizontalOffset) <  spacerMachine.getAcceptableAngleTolerance());
		}
		else
		{
			// With thermal growth, target A comes from the coupling length and growth values, and
			// target B is the growth angle minus A. Each measured value passes within its target ±
			// tolerance, ends included; e.g. A = 0.2 with tolerance 0.05 accepts 0.15 to 0.25.
			double verticalAngleA = getVerticalThermalAngleA(spacerMachine);
			double verticalAngleB = getVerticalThermalAngleB(verticalAngleA, spacerMachine);
			// setup thermal angles
			double angleA_max = verticalAngleA + spacerMachine.getAcceptableAngleTolerance() ;
			double angleA_min = verticalAngleA + (spacerMachine.getAcceptableAngleTolerance() * -1);

			double angleB_max = verticalAngleB + spacerMachine.getAcceptableAngleTolerance() ;
			double angleB_min = verticalAngleB + (spacerMachine.getAcceptableAngleTolerance() * -1);

			if((horizontalAngle <= angleA_max ) && (horizontalAngle >= angleA_min ))
			{
				// angle ok 
				setAngleWithinThreshold(true);
			}
			else
			{
				// angle fail 
				setAngleWithinThreshold(false);
			}

			if((horizontalOffset <= angleB_max) && (horizontalOffset >= angleB_min))
			{
				// offset ok 
				setOffsetWithinThreshold(true);
			}
			else
			{
				// offset fail 
				setOffsetWithinThreshold(false);
			}
		}
		//------------------------------------------------------------

		mMatrixCoupling.preTranslate(mCouplingX, mCouplingY);
		// The coupling offset was pre-applied on the line above, so it is mirrored and scaled with
		// the bitmap. dx and dy are post-applied after scaling, which keeps them in unscaled
		// screen pixels for all three matrices.
		mMatrixCoupling.postTranslate(dx, dy);
		
		mMatrixEngine.postTranslate(dx, dy);
		mMatrixSpacer.postTranslate(dx, dy);

		//------------------------------------------------------------
		//setup thermal angle matrix engine, spacer 
		if(hasThermalGrowth())
		{
			double verticalAngleA = getVerticalThermalAngleA(spacerMachine);
			double verticalAngleB = getVerticalThermalAngleB(verticalAngleA, spacerMachine);

			// The cold matrices repeat the live build steps, but use the negated visual thermal
			// angles in place of the measured ones.
			double verticalA = -convertAngleToVisualAngle(verticalAngleA);
			double verticalB = -convertAngleToVisualAngle(verticalAngleB);

			float zDistCold = (float) ((mEngineX - mSpacerX) * Math.sin(Math.toRadians(verticalA)) * 1.0);

			mMatrixColdEngine.reset();
			mMatrixColdSpacer.reset();

			// set cold engine 
			mMatrixColdEngine.preTranslate( mFlipEngine ? -mEngineX : mEngineX, mEngineY);
			mMatrixColdEngine.postRotate((float) (verticalB + verticalA), mFlipEngine ? -mEngineX : mEngineX,
					mEngineY + (float)mEngineCouplingHeight);
			mMatrixColdEngine.postTranslate(0, mFlipEngine ? -zDistCold : zDistCold);

			// set cold spacer
			mMatrixColdSpacer.preTranslate( mFlipEngine ? -mSpacerX : mSpacerX, mSpacerY);
			mMatrixColdSpacer.postRotate((float) verticalA, mFlipEngine ? -mSpacerX : mSpacerX,
					mSpacerY + (float)mEngineCouplingHeight);
			
			if (mFlipEngine)
			{
				mMatrixColdEngine.preScale(-1, 1);
				mMatrixColdSpacer.preScale(-1, 1);
			}

			mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdSpacer.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdEngine.postTranslate(dx, dy);
			mMatrixColdSpacer.postTranslate(dx, dy);
		}
		//------------------------------------------------------------
	}
	
	private double getVerticalThermalAngleA(SpacerMachine spacerMachine)
	{
		return SpacerCalculation.spacerAngle2(spacerMachine.getLengthCoupling(), 
				spacerMachine.getThermalGrowthVerticalAngle(),
				spacerMachine.getThermalGrowthVerticalOffset());
	}
	/**
	 * Target B is the part of the growth angle not taken by A, e.g. growth angle 0.5 and A 0.2
	 * give 0.3.
	 */
	private double getVerticalThermalAngleB(double verticalThermalAngleA, SpacerMachine spacerMachine){
		return (spacerMachine.getThermalGrowthVerticalAngle() - verticalThermalAngleA);
	}

	
	/**
	 * Paints the optional background strip, both text values and the three bitmaps. For each
	 * non-empty value it also draws a frame and a mark coloured by the flags from setAngles.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (mFilledBackground)
		{
			canvas.drawRect(0f, 0f, canvas.getWidth() - 1, 110, mFilledPaint);
		}

		// Marks sit 50 px before the end of the left or right half.
		float oklc = (canvas.getWidth() * 0.5f) -50f; // ok result leftside coordinate
		float okrc = (canvas.getWidth()-50f);  // ok result rightside coordinate
		
		// Flipping swaps halves: unflipped, the offset text and mark go right, and the angle text
		// and mark go left.
		boolean flipped = isFlipEngine();

		// Each string is trimmed to its half-width minus 30 px so it does not run into the other
		// half.
		mOffsetString = trimStringsToWidth( mOffsetString, (canvas.getWidth() * 0.5f) -30, mTextPaint);
		DrawUtil.drawMultilineText(mOffsetString, (flipped) ? A_ANGLE_X : 
			(int)((canvas.getWidth() * 0.5f)+ HORIZONTAL_PADDING), A_ANGLE_Y, mTextPaint, canvas);
		
		mAngleString = trimStringsToWidth( mAngleString, (canvas.getWidth() * 0.5f) -30, mTextPaint);
		DrawUtil.drawMultilineText(mAngleString, 
			(flipped) ? (int)((canvas.getWidth() * 0.5f)+ HORIZONTAL_PADDING) : B_ANGLE_X,
				B_ANGLE_Y, mTextPaint, canvas);
		
		canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

		// Under thermal growth the engine is drawn with the red warm paint.
		if (hasThermalGrowth())
		{
			canvas.drawBitmap(mEngine, mMatrixEngine, mWarmPaint);
		}
		else
			canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);		
				
		canvas.drawBitmap(mSpacer, mMatrixSpacer, mTextPaint);
		
		if (!mOffsetString.isEmpty())
		{
			canvas.drawRect(1f, 0f, canvas.getWidth()-1, canvas.getHeight()-1, mRectPaint);
			
			// mMarkPaint is shared, so its colour is set before every mark.
			if (mOffsetWithinThreshold)
			{
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, (flipped) ? oklc : okrc, A_ANGLE_Y, mMarkPaint);
				
			}
			else
			{
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, (flipped) ? oklc : okrc, A_ANGLE_Y, mMarkPaint);
			}
		}
		
		if (!mAngleString.isEmpty())
		{
			// The angle frame is two boxes, one per half, over the 110 px text strip.
			canvas.drawRect((float)canvas.getWidth() * 0.5f, 0f, canvas.getWidth()-1, 110, mRectPaint);
			canvas.drawRect(0, 0f, (float)canvas.getWidth() * 0.5f, 110, mRectPaint);

			if (mAngleWithinThreshold)
			{
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, (flipped) ? okrc : oklc, B_ANGLE_Y, mMarkPaint);
			}
			else
			{
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, (flipped) ? okrc : oklc, B_ANGLE_Y, mMarkPaint);
			}
		}

	}
	
	@Override
	public boolean hasThermalGrowth()
	{
		// No machine means no thermal growth.
		if(getMachine() == null)
			return false;
		
		// if both vertical offset and angle are zero,
		// thermal growth has not yet been calculated 
		double growthOffset = getMachine().getThermalGrowthVerticalOffset();
		double growthAngle = getMachine().getThermalGrowthVerticalAngle();
		if(growthOffset == 0 && growthAngle == 0)
			return false;

		return true;
	}
}
