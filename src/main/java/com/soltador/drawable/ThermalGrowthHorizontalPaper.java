/*
 * Draws a horizontal spacer alignment result on a canvas, placing the coupling, engine and spacer
 * bitmaps each with its own matrix. When the result reports thermal growth, the engine and spacer
 * are drawn twice: a cold pose in one tint, then the warm pose over it in another. The constructor
 * that takes flipEngine sets a fixed 0.28 scale factor and builds both tint paints.
 * calculateOffsets applies that scale to the spacer matrix, and draw uses every matrix as it
 * stands.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ThermalGrowthHorizontalPaper extends HorizontalSpacerResult {

    /**
     * Both tint paints are created only in initPaints, so after the four-argument constructor they
     * stay null.
     */
    private Paint mWarmTextPaint;
    private Paint mColdTextPaint;

    public ThermalGrowthHorizontalPaper(Bitmap coupling, Bitmap engine, Bitmap spacer, boolean averageAngle, boolean flipEngine) {
        super(coupling, engine, spacer, averageAngle, flipEngine);

        mScaleFactor = 0.28f;
        initPaints();
    }

    /**
     * Skips initPaints and keeps whatever scale factor the superclass set.
     */
    public ThermalGrowthHorizontalPaper(Bitmap coupling, Bitmap engine, Bitmap spacer, boolean averageAngle) {
        super(coupling, engine, spacer, averageAngle);
    }

    private void initPaints(){
        int coldTextColor = Color.parseColor("#618CDE");
        int warmTextColor = Color.parseColor("#BD0000");

        mColdTextPaint = new Paint();
        mColdTextPaint.setTextSize(35);
        mColdTextPaint.setAntiAlias(true);
        // SRC_IN keeps each bitmap pixel's alpha but replaces its colour with the tint, so the
        // bitmap is drawn as a flat silhouette.
        mColdTextPaint.setColorFilter(new PorterDuffColorFilter(coldTextColor, PorterDuff.Mode.SRC_IN));

        mWarmTextPaint = new Paint();
        mWarmTextPaint.setTextSize(35);
        mWarmTextPaint.setAntiAlias(true);
        mWarmTextPaint.setColorFilter(new PorterDuffColorFilter(warmTextColor, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void calculateOffsets(boolean averageAngle){
        super.calculateOffsets(averageAngle);
        // The scale is appended after the superclass placement, so it also scales the spacer's
        // position: with 0.28, a point 100 px from the origin lands 28 px away.
        mMatrixSpacer.postScale(mScaleFactor, mScaleFactor);
    }

    @Override
    public void draw(Canvas canvas){

        if(mFilledBackground)
            canvas.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight(), mFilledPaint);

        if(!MatrixContainsNaN(mMatrixCoupling))
            canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

        if(hasThermalGrowth() == false){
            if(!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);

            if(!MatrixContainsNaN(mMatrixSpacer))
                canvas.drawBitmap(mSpacer, mMatrixSpacer, mTextPaint);
        }
        else{
            // The cold pose is drawn first so the warm engine and spacer cover it where they
            // overlap; any bitmap whose matrix MatrixContainsNaN reports is skipped.
            if(!MatrixContainsNaN(mMatrixColdEngine))
                canvas.drawBitmap(mEngine, mMatrixColdEngine, mColdTextPaint);
            if(!MatrixContainsNaN(mMatrixColdSpacer))
                canvas.drawBitmap(mSpacer, mMatrixColdSpacer, mColdTextPaint);

            if(!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mWarmTextPaint);

            if(!MatrixContainsNaN(mMatrixSpacer))
                canvas.drawBitmap(mSpacer, mMatrixSpacer, mWarmTextPaint);
        }
    }
}
