/*
 * Positions and draws the horizontal alignment result: a coupling and an engine bitmap placed by
 * matrices, with an offset row and an angle row in a lower box, each marked OK or NOK. The
 * constructor sets the engine pivot height and then calls calculateOffsets, which extends the
 * inherited layout with the cold engine and coupling matrices. setOffset runs the parent step with
 * graph type "hr". When the machine reports a nonzero horizontal thermal growth, it then rebuilds
 * both cold matrices from scratch. draw paints the box, the text, the bitmaps through
 * mMatrixCoupling and mMatrixEngine, and the marks.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.soltador.objects.Machine;

public class HorizontalResult extends AlignmentResult{
	/* Holds the new engine position after application of thermal growth (hr) */
	protected Matrix mMatrixColdEngine;
	/* Holds the new coupling position after application of thermal growth (hr) */
	protected Matrix mMatrixColdCoupling;
	
	public HorizontalResult(Bitmap coupling, Bitmap engine, boolean flipEngine, boolean averageAngle) {
		super(coupling, engine, averageAngle);
		int density = engine.getDensity();
		// Half the engine's scaled height, for example 100 for a 200-pixel-high bitmap. setOffset
		// adds it to the engine and coupling y values to get each rotation pivot.
		mEngineCouplingHeight = (int) (0.5f * mEngine.getScaledHeight(density));
		// Both cold matrices must exist before calculateOffsets runs, because the override writes
		// to them.
		mMatrixColdEngine = new Matrix();
		mMatrixColdCoupling = new Matrix();
		calculateOffsets(flipEngine);
	}
	
	public HorizontalResult(Bitmap coupling, Bitmap engine, boolean flipEngine) {
		this(coupling, engine, flipEngine, false);
	}
	
	@Override
	protected void calculateOffsets(boolean flipEngine){
		super.calculateOffsets(flipEngine);
		
		// This uses mFlipEngine, which is read after the parent step, rather than the parameter.
		if(mFlipEngine){
			mMatrixColdEngine.preScale(-1f, 1f);
			mMatrixColdCoupling.preScale(-1f, 1f);
		}

		mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);
		// Resulting order for a point: translate, then mirror, then scale. For example, x=10 with
		// mEngineX=100 becomes 110, then -110, then -55 at a scale factor of 0.5.
		mMatrixColdEngine.preTranslate(mEngineX, mEngineY);
		mMatrixColdCoupling.postScale(mScaleFactor, mScaleFactor);
		mMatrixColdCoupling.preTranslate(mCouplingX, mCouplingY);
	}
	

	/**
	 * If machine has thermal growth recalculates the cold matrices
	 * of engine and coupling.
	 */
	@Override
	public void setOffset(double angle, double offset, float mLowerBoxTextScaleX, float mLowerBoxTextY,
			String mGraphType) {
		// The caller's graph type is ignored; "hr" is always passed on.
		super.setOffset(angle, offset, mLowerBoxTextScaleX, mLowerBoxTextY, "hr");
		if (hasThermalGrowth()) {
			double offsetDiff;
			double angleDiff;
			offsetDiff = this.getMachine().getThermalGrowthHorizontalOffset();
			angleDiff = this.getMachine().getThermalGrowthHorizontalAngle();
			
			if (mFlipEngine) {
				// Only the thermal offset changes sign for a mirrored engine; angleDiff keeps its
				// sign.
				offsetDiff *= -1.0;
			}
			
			// Resetting drops earlier transforms, so repeated calls do not pile up. After the
			// preScale below, a point is mirrored first and then moved to the negated x, so the
			// mirrored bitmap lands on the mirrored side and the pivot uses the same negated x.
			mMatrixColdEngine.reset();
			mMatrixColdEngine.preTranslate((float) (mFlipEngine?-mEngineX:mEngineX) , (float) mEngineY);
			mMatrixColdCoupling.reset();
			mMatrixColdCoupling.preTranslate((float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY);

			// Averaging halves every rotation: the engine turns by -angleDiff/2 and angle/2, and
			// the coupling by +angleDiff/2 and angle/2.
			if (mAverageAngle) {
				// Engine calculation
				mMatrixColdEngine.postRotate((float)convertAngleToVisualAngle(-0.5 * angleDiff), (float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
				mMatrixColdEngine.postRotate((float)convertAngleToVisualAngle(0.5 * angle), (float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
				// Coupling calculation
				mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(0.5 * angleDiff), (float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY + mEngineCouplingHeight);
				mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(0.5 * angle), (float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY + mEngineCouplingHeight);
			} else {
				// Engine calculation (first thermal growth then real position).
				mMatrixColdEngine.postRotate((float)convertAngleToVisualAngle(-angleDiff), (float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
				mMatrixColdEngine.postRotate((float)convertAngleToVisualAngle(angle), (float) (mFlipEngine?-mEngineX:mEngineX), (float) mEngineY + mEngineCouplingHeight);
				// Coupling calculation
				if (angleDiff < 0.0) {
					mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(angleDiff), mFlipEngine?-mCouplingX:mCouplingX, (float) mCouplingY + mEngineCouplingHeight);
					mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(angle), (float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY + mEngineCouplingHeight);
				} else {
					mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(angleDiff), (float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY + mEngineCouplingHeight);
					mMatrixColdCoupling.postRotate((float)convertAngleToVisualAngle(angle), (float) (mFlipEngine?-mCouplingX:mCouplingX), (float) mCouplingY + mEngineCouplingHeight); 
				}
			}
			
			/* Apply thermal growth offset and measured offset to the engine. */
			mMatrixColdEngine.postTranslate(0, (float) -(convertOffsetToVisualOffset(offsetDiff)*4));
			// The engine moves by the measured offset minus the thermal offset, and the coupling
			// by their sum. For converted values 2 and 3, the engine moves 4 × (3 − 2) = 4 and the
			// coupling 4 × (3 + 2) = 20.
			mMatrixColdEngine.postTranslate(0, (float) (convertOffsetToVisualOffset(offset)*4));
			
			if(mFlipEngine)
				mMatrixColdEngine.preScale(-1f, 1f);

			// Scaling comes before the box translation, so mLowerBoxTextScaleX and mLowerBoxTextY
			// act in screen units and are not scaled.
			mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdEngine.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
			
			// Apply offsets to coupling.
			mMatrixColdCoupling.postTranslate(0, (float) (convertOffsetToVisualOffset(offsetDiff)*4));
			mMatrixColdCoupling.postTranslate(0, (float) (convertOffsetToVisualOffset(offset)*4));
			
			if(mFlipEngine)
				mMatrixColdCoupling.preScale(-1f, 1f);

			mMatrixColdCoupling.postScale(mScaleFactor, mScaleFactor);
			mMatrixColdCoupling.postTranslate(mLowerBoxTextScaleX, mLowerBoxTextY);
		}
	}

	@Override
	public boolean hasThermalGrowth() {
		Machine m = this.getMachine();
		if(m == null) return false;
		
		// Negating does not change the zero test; a null machine counts as having no thermal
		// growth.
		double pOff = -this.getMachine().getThermalGrowthHorizontalOffset();
		double pAng = -this.getMachine().getThermalGrowthHorizontalAngle();
		
		return (pOff != 0.0 || pAng != 0.0);
	}

	@Override
	public void draw(Canvas canvas) {

		// The optional fill covers the 110-pixel band at the bottom of the canvas.
		if (mFilledBackground == true) {
			canvas.drawRect(
					0,
					canvas.getHeight() - 110,
					canvas.getWidth() - 1,
					canvas.getHeight(), mFilledPaint);
		}

		// Offset text goes on the upper row, 64 pixels up; angle text goes on the lower row, 12
		// pixels up.
		canvas.drawText(
				mOffsetString,
				40,
				canvas.getHeight() - 64, mTextPaint);

		canvas.drawText(mAngleString, 40,
				canvas.getHeight() - 12, mTextPaint);

		// Coupling drawing
		if (!MatrixContainsNaN(mMatrixCoupling))
			canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);
		// A bitmap is skipped when its matrix holds NaN, so an invalid transform is never drawn.
		if (!MatrixContainsNaN(mMatrixEngine))
			canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);

		// This rectangle and the one below split the 110-pixel band into an offset row and an
		// angle row.
		canvas.drawRect(
				0,
				canvas.getHeight() - 110,
				canvas.getWidth() - 1,
				canvas.getHeight() - 55,
				mRectPaint);

		if (mAngleString.isEmpty() == false) {
			// The shared mMarkPaint gets its color set before every mark, because both marks use
			// the same paint.
			if (mAngleWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, canvas.getWidth()
						- 50, canvas.getHeight()
						- 12, mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, canvas.getWidth()
						- 50, canvas.getHeight()
						- 12, mMarkPaint);
			}
		}

		canvas.drawRect(
				0,
				canvas.getHeight() - 55,
				canvas.getWidth() - 1, canvas.getHeight()
						- 1, mRectPaint);

		// drawing frame
		canvas.drawRect(1,
				0,
				canvas.getWidth() - 1,
				canvas.getHeight() - 1,
				mRectPaint);
		
		if (mOffsetString.isEmpty() == false) {
			// This mark sits on the offset row, matching the offset text's baseline.
			if (mOffsetWithinThreshold) {
				mMarkPaint.setColor(mOKColor);
				canvas.drawText(mOKMark, canvas.getWidth()
						- 50, canvas.getHeight()
						- 64,
						mMarkPaint);
			} else {
				mMarkPaint.setColor(mNOKColor);
				canvas.drawText(mNOKMark, canvas.getWidth()
						- 50, canvas.getHeight()
						- 64,
						mMarkPaint);
			}
		}
	}
}
