/*
 * Draws a vertical spacer alignment result, placing the coupling, engine and spacer bitmaps with
 * matrices. When thermal growth is reported, a tinted cold pose of the engine and spacer is drawn
 * beneath a differently tinted warm pose. The flipEngine constructor fixes the scale factor at
 * 0.28 and builds the two tint paints. calculateOffsets scales the spacer matrix by that factor,
 * and getEngineCouplingHeight puts the coupling height at half the engine bitmap's height.
 */
package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class  ThermalGrowthVerticalPaper extends VerticalSpacerResult {

    /**
     * Both tint paints exist only after initPaints, which the four-argument constructor does not
     * call.
     */
    private Paint mWarmTextPaint;
    private Paint mColdTextPaint;

    public ThermalGrowthVerticalPaper(Bitmap coupling, Bitmap engine, Bitmap spacer, boolean averageAngle, boolean flipEngine) {
        super(coupling, engine, spacer, averageAngle, flipEngine);

        mScaleFactor = 0.28f;
        initPaints();
    }

    public ThermalGrowthVerticalPaper(Bitmap coupling, Bitmap engine, Bitmap spacer, boolean averageAngle) {
        super(coupling, engine, spacer, averageAngle);
    }

    private void initPaints(){
        int coldTextColor = Color.parseColor("#618CDE");
        int warmTextColor = Color.parseColor("#BD0000");

        mColdTextPaint = new Paint();
        mColdTextPaint.setTextSize(35);
        mColdTextPaint.setAntiAlias(true);
        // With SRC_IN the filter keeps each pixel's alpha and swaps its colour for the tint, so
        // tinted bitmaps show as single-colour shapes.
        mColdTextPaint.setColorFilter(new PorterDuffColorFilter(coldTextColor, PorterDuff.Mode.SRC_IN));

        mWarmTextPaint = new Paint();
        mWarmTextPaint.setTextSize(35);
        mWarmTextPaint.setAntiAlias(true);
        mWarmTextPaint.setColorFilter(new PorterDuffColorFilter(warmTextColor, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void calculateOffsets(boolean averageAngle){
        super.calculateOffsets(averageAngle);
        // The scale is appended after the superclass placement, so it shrinks the spacer's
        // position as well: 0.28 turns a 200 px offset into 56 px.
        mMatrixSpacer.postScale(mScaleFactor, mScaleFactor);
    }

    /**
     * Takes the density from the parameter but the height from mEngine. Measured at its own
     * density a bitmap keeps its pixel height, so a 400 px engine gives 200.
     */
    @Override
    protected int getEngineCouplingHeight(Bitmap engine)
    {
        int bitmapDensity = engine.getDensity();

        return (int)(0.5f * mEngine.getScaledHeight(bitmapDensity));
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
            // The cold engine and spacer go down before the warm ones, so the warm pose stays on
            // top; a NaN check on each matrix skips that bitmap.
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
