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

/**
 * Holds the tools which are used to draw the results of horizontal alignment
 */
public class HorizontalSpacerResult extends SpacerAlignmentResult {
	/**
	 * These are pixel layout constants for the lower text box, which is 110 px tall.
	 */
	private static final int HORIZONTAL_PADDING = 15;
	private static final int TEXT_OFFSET_Y = 64;
	private static final int A_ANGLE_Y = 44;
	private static final int A_ANGLE_X = 20;
	protected Bitmap mSpacer; // Loaded Bitmap
	protected Matrix mMatrixSpacer; // Transformation Matrix

	private float mSpacerX = 0;
	private float mSpacerY = 0;
	
	/* Holds the new engine position after application of thermal growth (hr) */
	protected Matrix mMatrixColdEngine = new Matrix();
	
	/* Holds the new spacer position after application of thermal growth (hr) 
		Remains the same but it's needed for rotation. */
	protected Matrix mMatrixColdSpacer = new Matrix();
	
	private Paint mWarmPaint = new Paint();

	public HorizontalSpacerResult(Bitmap coupling, Bitmap engine,
								  Bitmap spacer, boolean flipEngine, boolean averageAngle) {
		super(coupling, engine, averageAngle);
		mWarmPaint.setAntiAlias(true);
		mWarmPaint.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor("#BD0000"), PorterDuff.Mode.SRC_IN));
		// This value must be set before calculateOffsets, because it sets the coupling's Y
		// position as a multiple of the bitmap density.
		mCouplingOffsetYFactor = 3.2f;
		mSpacer = spacer;
		mMatrixSpacer = new Matrix();
		int density = engine.getDensity();
		// The half height of the engine is the rotation pivot height. It is needed by
		// calculateOffsets, which is called next.
		mEngineCouplingHeight = (int) (0.5f * mEngine.getScaledHeight(density));
		calculateOffsets(flipEngine);
	}
	
	public HorizontalSpacerResult(Bitmap coupling, Bitmap engine,
								  Bitmap spacer, boolean flipEngine) {
		this(coupling, engine, spacer, flipEngine, false);
	}

	@Override
	protected void calculateOffsets(boolean flipEngine) {
		// Get density of the engine bitmap.
		int density = mEngine.getDensity();

        // Scale according to acceptable lines
		mCouplingY = (int) (mCouplingOffsetYFactor * density);
		
		// Setting coupling x offset according to engine element
		if (flipEngine) {
			// When flipped, the coupling sits one full scaled width (times the factor) to the
			// left. Otherwise it starts half a width to the right.
			mCouplingX = (int) (-mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor);

		} else {
			mCouplingX = (int) (0.5f * mCoupling.getScaledWidth(density) * mCouplingOffsetXFactor);
		}

		// The parts are chained left to right: the spacer starts where the coupling ends, and the
		// engine starts where the spacer ends.
		mSpacerX = mCouplingX + mCoupling.getScaledWidth(density);
		mSpacerY = mCouplingY;

		// The engine is placed so that its pivot height lines up with the coupling's vertical
		// centre.
		mEngineY = (int) (mCouplingY + 0.5f
				* mCoupling.getScaledHeight(density))
				- mEngineCouplingHeight;

		mEngineX = (int) (mSpacerX + mSpacer.getScaledWidth(density));


		// The scale is inversely proportional to density. For example, density 240 gives
		// 120/240/1.8 ≈ 0.278.
		mScaleFactor = (120f / density / 1.8f);
	}


	/**
	 * Calculates the transformation matrices for coupling and engine taking
	 * into account the machine angles.
	 * @param angle
	 * 			measured angle
	 * @param offset
	 * 			second measured angle
	 * @param mLowerBoxTextScaleX
	 * 			horizontal translation of the drawing
	 * @param mLowerBoxTextY
	 * 			vertical translation of the drawing
	 */
	public void setAngles(double angle, double offset, float mLowerBoxTextScaleX,
						   float mLowerBoxTextY) {
		// The offset parameter is converted with the angle conversion as well, since in this class
		// it is the second measured angle.
		double visualAngle = convertAngleToVisualAngle(angle);
		double visualOffset = convertAngleToVisualAngle(offset);
		mSpacer.getDensity();

		// Spacer length used to multiply with horizontal offset
		float spacerM = (float) ((mEngineX - mSpacerX) * Math
				.sin(Math.toRadians(visualAngle)));

		mMatrixEngine.reset();
		mMatrixCoupling.reset();
		mMatrixSpacer.reset();

		mMatrixEngine.preTranslate((float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY);
		// rotate engine around the shaft
		mMatrixEngine.postRotate((float) (visualOffset + visualAngle),
				(float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
		// Lower the engine down so it straightens
		mMatrixEngine.postTranslate(0f, mFlipEngine ? -spacerM : spacerM);

		mMatrixSpacer.preTranslate((float) (mFlipEngine?-mSpacerX:mSpacerX), (float) mSpacerY);
		// Adjust spacer to the point control shaft is
		mMatrixSpacer.postRotate((float) visualAngle, (float) (mFlipEngine?-mSpacerX:mSpacerX),
				(float) (mSpacerY) + (float) (mEngineCouplingHeight));

		// The mirror is pre-applied after the rotations. With a flip, the translations use negated
		// X so that they map back to the drawn side.
		if(this.mFlipEngine) {
			mMatrixEngine.preScale(-1f, 1f);
			mMatrixCoupling.preScale(-1f,  1f);
			mMatrixSpacer.preScale(-1f, 1f);
		}
		
		mMatrixEngine.postScale(mScaleFactor, mScaleFactor);
		mMatrixCoupling.postScale(mScaleFactor, mScaleFactor);
		mMatrixSpacer.postScale(mScaleFactor, mScaleFactor);

		// The cast requires a SpacerMachine here. Tolerance checks read it without a null test, so
		// a machine must be set before this method is called.
		SpacerMachine mm = (SpacerMachine) this.getMachine();
		// Set angle tolerance.
		if (this.hasThermalGrowth() == false) {
			this.setAngleWithinThreshold((Math.abs(angle) < mm
					.getAcceptableAngleTolerance()));
			this.setOffsetWithinThreshold((Math.abs(offset) < mm
					.getAcceptableAngleTolerance()));
		} else {
			// Find acceptable angles and offsets.
			double angleZero		= this.getHorizontalThermalAngleA(mm);
			double offsetZero	 	= this.getHorizontalThermalAngleB(angleZero, mm);
			double maxAngleCorrect 	= mm.getAcceptableAngleTolerance() + angleZero;
			double minAngleCorrect 	= -1 * mm.getAcceptableAngleTolerance() + angleZero;
			double maxOffCorrect 	= mm.getAcceptableAngleTolerance() + offsetZero;
			double minOffCorrect 	= -1 * mm.getAcceptableAngleTolerance() + offsetZero;
			
			if (angle <= maxAngleCorrect && angle >= minAngleCorrect) {
				this.setAngleWithinThreshold(true);
			} else {
				this.setAngleWithinThreshold(false);
			}
			if (offset <= maxOffCorrect  && offset >= minOffCorrect) {
				this.setOffsetWithinThreshold(true);
			} else {
				this.setOffsetWithinThreshold(false);
			}
		}

		// The coupling never rotates. It is only positioned and then shifted into the lower box.
		mMatrixCoupling.preTranslate(mCouplingX, mCouplingY);
		mMatrixCoupling.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
		mMatrixEngine.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
		mMatrixSpacer.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);

		if (this.hasThermalGrowth()) {
			double angleA =  this.getHorizontalThermalAngleA(mm);
			double angleB = this.getHorizontalThermalAngleB(angleA, mm);
			// The expected thermal angles are negated so that the cold engine and spacer are drawn
			// in the mirrored position.
			double angleCorrect = -convertAngleToVisualAngle(angleA); // mirror angle
			double offsetCorrect = -convertAngleToVisualAngle(angleB); // mirror angle
			
			// Spacer length used to multiply with horizontal offset
			float sM = (float) ((mEngineX - mSpacerX) * Math
					.sin(Math.toRadians(angleCorrect)));

			mMatrixColdEngine.reset();
			mMatrixColdSpacer.reset();
			mMatrixColdEngine.preTranslate((float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY);
			// rotate engine around the shaft
			mMatrixColdEngine.postRotate((float) (offsetCorrect + angleCorrect),
					(float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
			// Lower the engine down so it straightens
			mMatrixColdEngine.postTranslate(0f, mFlipEngine ? -sM : sM);

			mMatrixColdSpacer.preTranslate((float) (mFlipEngine?-mSpacerX:mSpacerX), (float) mSpacerY);
			// Adjust spacer to the point control shaft is
			mMatrixColdSpacer.postRotate((float) angleCorrect, (float) (mFlipEngine?-mSpacerX:mSpacerX),
					(float) (mSpacerY) + (float) (mEngineCouplingHeight));

			// Adjust scaling.
			if(this.mFlipEngine) {
				mMatrixColdEngine.preScale(-1f, 1f);
				mMatrixColdSpacer.preScale(-1f, 1f);
			}
			
			mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdSpacer.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdEngine.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
			mMatrixColdSpacer.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
		}
	}
	
	/**
	 * Based on angles of the machine calculates the actual acceptable angle 
	 * of alignment taking into account the thermal growth. 
	 * @param mm machine
	 * @return acceptable angle of alignment (with thermal growth)
	 */
	private double getHorizontalThermalAngleA(SpacerMachine mm) {
		return SpacerCalculation.spacerAngle2(mm.getLengthCoupling(),
				mm.getThermalGrowthHorizontalAngle(), mm.getThermalGrowthHorizontalOffset());
	}
	
	/**
	 * Based on angles of the machine calculates the actual acceptable angle 
	 * of alignment taking into account the thermal growth. 
	 * 
	 * @param angle			acceptable alignment angle
	 * @param mm machine
	 * @return Actual angle which should be expected to be reached.
	 */
	private double getHorizontalThermalAngleB(double angle, SpacerMachine mm) {
		// The second angle is the part of the thermal angle that is not taken by the first.
		return mm.getThermalGrowthHorizontalAngle() - angle;
	}

	@Override
	public void draw(Canvas canvas) {
		// Draw the lowerbox background, if it is set.
		if (mFilledBackground) {
			canvas.drawRect(0, canvas.getHeight()
					- 110, canvas.getWidth() - 1,
					canvas.getHeight() - 1, mFilledPaint);
		}

		// The texts and marks share one baseline, 64 px above the bottom.
		int baseY = canvas.getHeight() - TEXT_OFFSET_Y;

		float xArrow1st = 0.5f * canvas.getWidth() - 50;
		float xArrow2nd = canvas.getWidth() - 50;

		// Check the direction of the machine and arrows to output strings
		boolean flipEngine = isFlipEngine();

		// Truncate the mOffset string so it fits in the screen.
		mOffsetString = trimStringsToWidth(mOffsetString, 0.5f * canvas.getWidth() - 30, mTextPaint);
		// Text offset.
		int ox = (int) (HORIZONTAL_PADDING + 0.5f * canvas.getWidth());
		// Flip text.
		if(flipEngine) {
			// Print text at flipped position.
			ox = A_ANGLE_X;
		}
		
		DrawUtil.drawMultilineText(mOffsetString, ox, baseY, mTextPaint,
				canvas);

		// Truncate the mAngle string so it fits in the screen.
		mAngleString = trimStringsToWidth(mAngleString, 0.5f * canvas.getWidth() - 30, mTextPaint);
		// Text offset.
		ox = A_ANGLE_X;
		// Flip text.
		if(flipEngine) {
			// Print text.
			ox = (int) (HORIZONTAL_PADDING + 0.5f * canvas.getWidth());
		}
		
		DrawUtil.drawMultilineText(mAngleString, ox,
				baseY,
				mTextPaint, canvas);

		// Draw the coupling first, below the engine
		canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

		// Choose the paint for the engine. If we have thermal growth we use the warm paint.
		if (this.hasThermalGrowth()) {
			// The engine is drawn in the red-tinted paint when thermal growth is present.
			canvas.drawBitmap(mEngine, mMatrixEngine, mWarmPaint);
		} else {
			canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);
		}

		canvas.drawBitmap(mSpacer, mMatrixSpacer, mTextPaint);

		if (!mOffsetString.isEmpty()) {
			// Offset box 
			canvas.drawRect(1, canvas.getHeight() - 110,
					canvas.getWidth() - 1, canvas.getHeight() - 1, mRectPaint);

			if (mOffsetWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, flipEngine ? xArrow1st : xArrow2nd,
						baseY, mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, flipEngine ? xArrow1st : xArrow2nd,
						baseY, mMarkPaint);
			}
		}

		if (mAngleString.isEmpty() == false) {
			// Angle box 1st part
			canvas.drawRect(0.5f * canvas.getWidth(),
					canvas.getHeight() - 110,
					canvas.getWidth() - 1, canvas.getHeight() - 1, mRectPaint);

			// Angle box 2nd part
			canvas.drawRect(0, canvas.getHeight()
					- 110,
					0.5f * canvas.getWidth(), canvas.getHeight() - 1, mRectPaint);

			if (mAngleWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, flipEngine ? xArrow2nd : xArrow1st,
						baseY, mMarkPaint);

			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, flipEngine ? xArrow2nd : xArrow1st,
						baseY, mMarkPaint);
			}
		}
	}

	@Override
	public boolean hasThermalGrowth() {
		Machine m = this.getMachine();
		if(m == null) return false;
		
		double pOff = this.getMachine().getThermalGrowthHorizontalOffset();
		double pAng = this.getMachine().getThermalGrowthHorizontalAngle();
		
		return (pOff != 0.0 || pAng != 0.0);
	}

}
