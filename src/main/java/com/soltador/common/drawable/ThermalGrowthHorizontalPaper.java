/*
 * Draws a horizontal result with the engine shown in one or two positions. After an optional
 * background fill and the coupling bitmap, the engine bitmap is drawn once with the plain paint,
 * or, when hasThermalGrowth is true, twice: at the cold matrix tinted blue and at the engine
 * matrix tinted red.
 */
package com.soltador.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.soltador.drawable.HorizontalResult;

public class ThermalGrowthHorizontalPaper extends HorizontalResult {

    private Paint mColdTextPaint, mWarmTextPaint;



    public ThermalGrowthHorizontalPaper(Bitmap coupling, Bitmap engine, boolean filledBG, boolean normalizedImages) {
        super(coupling, engine, filledBG, normalizedImages);
        // Set after super(), so any read of mScaleFactor inside the base constructor sees the
        // earlier value.
        mScaleFactor = 0.28f;

        initPaints();
    }

    private void initPaints() {
        int coldColor = Color.parseColor("#618CDE");
        int warmColor = Color.parseColor("#BD0000");

        mColdTextPaint = new Paint();
        mColdTextPaint.setTextSize(35.0f);
        mColdTextPaint.setAntiAlias(true);

        // SRC_IN keeps the bitmap's alpha and replaces its color, so the engine appears as a solid
        // silhouette in the tint.
        ColorFilter cFilter = new PorterDuffColorFilter(coldColor, PorterDuff.Mode.SRC_IN);
        mColdTextPaint.setColorFilter(cFilter);


        mWarmTextPaint = new Paint();
        mWarmTextPaint.setTextSize(35.0f);
        mWarmTextPaint.setAntiAlias(true);

        ColorFilter wFilter = new PorterDuffColorFilter(warmColor, PorterDuff.Mode.SRC_IN);
        mWarmTextPaint.setColorFilter(wFilter);
    }


    @Override
    public void draw(Canvas canvas) {
        if (mFilledBackground) {
            canvas.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight(), mFilledPaint);
        }
        if (!MatrixContainsNaN(mMatrixCoupling))
            canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

        if (!hasThermalGrowth()) {
            if (!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);
        } else {
            // Cold first, so the warm engine is drawn over it where the two overlap; a matrix
            // containing NaN is skipped.
            if (!MatrixContainsNaN(mMatrixColdEngine))
                canvas.drawBitmap(mEngine, mMatrixColdEngine, mColdTextPaint);

            if (!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mWarmTextPaint);
        }
    }

}
