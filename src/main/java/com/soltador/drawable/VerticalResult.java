/*
 * Positions and draws a vertical alignment result: engine and coupling bitmaps each get a matrix
 * built from the measured angle and offset, then scaled and moved into the view. Above them sit
 * two text rows showing offset and angle with pass or fail marks. When the attached machine has a
 * nonzero thermal growth offset or angle, setOffset also builds cold matrices in which the engine
 * and coupling are turned and shifted apart by the thermal values. The constructor creates the
 * cold matrices before calling calculateOffsets, because that override writes into them; setOffset
 * later rebuilds them from identity.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.soltador.objects.Machine;
import com.soltador.utilities.Log;

public class VerticalResult extends AlignmentResult {

    static private final String TAG = "VerticalResult";

    /**
     * Cold pose of the engine; setOffset rebuilds it only when hasThermalGrowth is true, otherwise
     * it keeps the calculateOffsets result.
     */
    protected Matrix mMatrixColdEngine;

    protected Matrix mMatrixColdCoupling;

    public VerticalResult(Bitmap coupling, Bitmap engine, boolean averageAngle, boolean flipEngine, float engineCouplingRatio){
        super(coupling, engine, flipEngine);
        int bitmapDensity =  engine.getDensity();
        // Coupling height as a fraction of the engine height at the bitmap's own density: a 400 px
        // engine with the default 0.45 gives 180. It sets the pivot height for every cold rotation
        // in setOffset.
        mEngineCouplingHeight = (int)(engineCouplingRatio * mEngine.getScaledHeight(bitmapDensity));
        mMatrixColdEngine = new Matrix() ;
        mMatrixColdCoupling = new Matrix();

        calculateOffsets(averageAngle);
    }

    public VerticalResult(Bitmap coupling, Bitmap engine, boolean averageAngle, boolean flipEngine){
        // The default coupling ratio is 0.45; the three-argument form also defaults flipEngine to
        // false.
        this(coupling, engine, averageAngle, flipEngine, 0.45f);
    }

    public VerticalResult(Bitmap coupling, Bitmap engine, boolean averageAngle) {
        this(coupling, engine, averageAngle, false);
    }

    /**
     * The matrices are not reset here, so each call composes onto what they already hold.
     */
    @Override
    protected void calculateOffsets(boolean averageAngle){
        super.calculateOffsets(averageAngle);

        // scale by mScaleFactor and place the cold engine at its position

        if(mFlipEngine) {
            mMatrixColdEngine.preScale(-1, 1);
            mMatrixColdCoupling.preScale(-1, 1);
        }
        mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);

        // The pre-translation acts on bitmap points before the mirror and scale already in the
        // matrix, so a point p ends at scale(mirror(p + (mEngineX, mEngineY))).
        mMatrixColdEngine.preTranslate(mEngineX, mEngineY);
        Log.d(TAG, "mEngineX "+mEngineX + " mEngineY "+ mEngineY);

        Log.d(TAG, "mCouplingX "+mCouplingX + " mCouplingY "+ mCouplingY);
        mMatrixColdCoupling.postTranslate(mScaleFactor, mScaleFactor);
        mMatrixColdCoupling.preTranslate(mCouplingX, mCouplingY);
    }

    /**
     * The superclass handles the measured pose first and receives the fixed label "vr" in place of
     * calcLabel.
     */
    @Override
    public void setOffset(final double angle, final double offset, final float viewOffsetX, final float viewOffsetY,
                          String calcLabel){
        super.setOffset(angle, offset, viewOffsetX, viewOffsetY, "vr");
        Log.d(TAG, "setOFfset angle "+angle + " offset "+ offset + " x "+viewOffsetX + " y "+viewOffsetY);

        if(hasThermalGrowth()){
            // hasThermalGrowth() guarantees a machine is set
            double vo = getMachine().getThermalGrowthVerticalOffset();
            double va = getMachine().getThermalGrowthVerticalAngle();

            Log.d(TAG, "setOffset vo "+vo + " va "+va + " mFlipEngine "+this.mFlipEngine);
            // When flipped, the thermal angle enters every cold rotation with the opposite sign.
            if(mFlipEngine ) va *=-1;

            Log.d(TAG, "setOffset mEngineX "+mEngineX + " mEngineY "+ mEngineY);

            Log.d(TAG, "setOffset mCouplingX "+mCouplingX + " mCouplingY "+ mCouplingY);
            // Both cold matrices restart from identity, so repeated setOffset calls do not stack.
            mMatrixColdEngine.reset();
            // When flipped, the x position and every pivot use the negated coordinate, because the
            // mirror prepended further down acts on bitmap points before this translation.
            mMatrixColdEngine.preTranslate((mFlipEngine ? -mEngineX : mEngineX), mEngineY);
            mMatrixColdCoupling.reset();
            mMatrixColdCoupling.preTranslate(mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY);


            // Two rotations about one pivot add up, so the engine turns by the visual angle of -va
            // plus that of angle, and the coupling by va plus angle; average mode halves each
            // term. With va 0.1 the two parts therefore tilt opposite ways by the thermal angle.
            if(mAverageAngle) {
                Log.d(TAG, " mAverageAngle true "+mAverageAngle);
                mMatrixColdEngine.postRotate((float) convertAngleToVisualAngle(-va * 0.5), mFlipEngine ? -mEngineX : mEngineX, mEngineY + mEngineCouplingHeight );
                mMatrixColdEngine.postRotate((float) convertAngleToVisualAngle((angle * 0.5)), mFlipEngine ? -mEngineX : mEngineX, mEngineY + mEngineCouplingHeight );
                mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(va * 0.5), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );
                mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(angle * 0.5), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );
            }
            else
            {
                Log.d(TAG, " mAverageAngle false "+mAverageAngle);
                mMatrixColdEngine.postRotate((float) convertAngleToVisualAngle(-va), mFlipEngine ? -mEngineX : mEngineX, mEngineY + mEngineCouplingHeight );
                mMatrixColdEngine.postRotate((float) convertAngleToVisualAngle((angle)), mFlipEngine ? -mEngineX : mEngineX, mEngineY + mEngineCouplingHeight );
                Log.d(TAG, "(float) convertAngleToVisualAngle(va) "+(float) convertAngleToVisualAngle(-va));
                Log.d(TAG, " mCouplingX "+( mCouplingX));
                Log.d(TAG, "(float) mCouplingY + mEngineCouplingHeight "+(float) mCouplingY + mEngineCouplingHeight );
                if (va < 0) {
                    Log.d(TAG, "VA Less than Zero "+ va);
                    mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(va), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );
                    mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(angle), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );
                }
                else{
                    Log.d(TAG, "VA greater than Zero "+va);
                    mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(va), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );
                    mMatrixColdCoupling.postRotate((float) convertAngleToVisualAngle(angle), mFlipEngine ? -mCouplingX : mCouplingX, mCouplingY + mEngineCouplingHeight );

                }
             }
            // The engine shifts by the visual offset minus the thermal one and the coupling by the
            // visual offset plus it, each multiplied by 4. If the conversion gives 5 for offset
            // and 2 for vo, the engine moves 12 px and the coupling 28 px before scaling.
            mMatrixColdEngine.postTranslate(0, (float) (-convertOffsetToVisualOffset(vo) * 4.0 ));
            mMatrixColdEngine.postTranslate(0, (float) (convertOffsetToVisualOffset(offset) * 4.0 ));

            mMatrixColdCoupling.postTranslate(0, (float) (convertOffsetToVisualOffset(vo) * 4.0 ));
            mMatrixColdCoupling.postTranslate(0, (float) (convertOffsetToVisualOffset(offset) * 4.0 ));

            Log.d(TAG, "mFlipEngine "+mFlipEngine);

            if(mFlipEngine)
                {
                // Prepended, so the mirror acts on the raw bitmap before every step above.
                mMatrixColdEngine.preScale(-1, 1);
                mMatrixColdCoupling.preScale(-1, 1);
                }
            Log.d(TAG, "Cold Engine viewOffsetX "+ viewOffsetX + " viewOffsetY "+viewOffsetY);
            Log.d(TAG, "Cold Engine mScaleFactor "+mScaleFactor + " mScaleFactor "+mScaleFactor);
            // Scaling follows the rotations and shifts so that pivots and offsets stay in bitmap
            // pixels. The view offset is added last in canvas pixels: with 0.28, x = 100 becomes
            // 28 + viewOffsetX.
            mMatrixColdEngine.postScale(mScaleFactor, mScaleFactor);
            mMatrixColdEngine.postTranslate(viewOffsetX, viewOffsetY);
            Log.d(TAG, "Cold Coupling viewOffsetX "+ viewOffsetX + " viewOffsetY "+viewOffsetY);
            Log.d(TAG, "Cold Coupling mScaleFactor "+mScaleFactor + " mScaleFactor "+mScaleFactor);
            mMatrixColdCoupling.postScale(mScaleFactor, mScaleFactor);
            mMatrixColdCoupling.postTranslate(viewOffsetX, viewOffsetY);

        }

    }

    /**
     * True only when a machine is attached and either thermal value differs from zero; the
     * comparison is exact, so 0.0001 counts and -0.0 does not.
     */
    @Override
    public boolean hasThermalGrowth(){
        final Machine m = getMachine();
        if (m == null) {
            return false;
        }
        double vo = getMachine().getThermalGrowthVerticalOffset();
        double va = getMachine().getThermalGrowthVerticalAngle();
        Log.d(TAG, "hasThermalGrowth() V0 "+vo + " va "+va);

        boolean hasThermal = (vo != 0. || va != 0.);
        return hasThermal;
    }

    /**
     * Draws the offset and angle text with their OK/NOK marks, plus the coupling and engine bitmaps.
     */
    @Override
    public void draw(Canvas canvas){

        // The background covers only the 110 px text band, which is split into two 55 px rows.
        if(mFilledBackground)
            canvas.drawRect(0, 0, canvas.getWidth() - 1, 110, mFilledPaint);

        // Baselines at 44 and 96 put the offset in the top row and the angle in the bottom one.
        canvas.drawText(mOffsetString, 40, 44, mTextPaint);

        canvas.drawText(mAngleString, 40, 96, mTextPaint);

        // The bitmaps are drawn before the frame rectangles, so the frames lie over them.
        if(!MatrixContainsNaN(mMatrixCoupling))
            canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

        if(!MatrixContainsNaN(mMatrixEngine))
            canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);

        canvas.drawRect(0, 55, canvas.getWidth() - 1, 110, mRectPaint);

        // A mark appears only when a value string is present. mMarkPaint is shared, so its colour
        // is set just before each mark, drawn 50 px from the right edge.
        if(mOffsetString.isEmpty() == false) {
            if (mOffsetWithinThreshold) {
                mMarkPaint.setColor(mOKColor);
                canvas.drawText(mOKMark, canvas.getWidth() - 50, 44, mMarkPaint);
            } else {
                mMarkPaint.setColor(mNOKColor);
                canvas.drawText(mNOKMark, canvas.getWidth() - 50, 44, mMarkPaint);
            }
        }

        canvas.drawRect(0, 0, canvas.getWidth() - 1, 55, mRectPaint);
        canvas.drawRect(1, 0, canvas.getWidth() - 1, canvas.getHeight() - 1, mRectPaint);

        // The same mark logic applies to the angle row at baseline 96.
        if(mAngleString.isEmpty() == false) {
            if (mAngleWithinThreshold) {
                mMarkPaint.setColor(mOKColor);
                canvas.drawText(mOKMark, canvas.getWidth() - 50, 96, mMarkPaint);
            } else {
                mMarkPaint.setColor(mNOKColor);
                canvas.drawText(mNOKMark, canvas.getWidth() - 50, 96, mMarkPaint);
            }
        }
    }
}
