/*
 * Draws a vertical result on top of VerticalResult, passing 0.5f as its extra constructor
 * argument. The background fill, the coupling bitmap and the engine follow in that order; with
 * thermal growth the engine appears twice, a blue-tinted copy at the cold matrix under a
 * red-tinted copy at the engine matrix.
 */
package com.soltador.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.soltador.drawable.VerticalResult;

public class ThermalGrowthVerticalPaper extends VerticalResult {
    private static final String TAG = ThermalGrowthVerticalPaper.class.getSimpleName();

    private Paint mColdTextPaint, mWarmTextPaint;

    public ThermalGrowthVerticalPaper(Bitmap coupling, Bitmap engine, boolean filledBG, boolean normalizedImages) {
        super(coupling, engine, filledBG, normalizedImages, 0.5f);
        // Assigned after super(), so it replaces the scale value only once the base constructor
        // has finished.
        mScaleFactor = 0.28f;

        initPaints();
    }


    private void initPaints() {
        int coldColor = Color.parseColor("#618CDE");
        int warmColor = Color.parseColor("#BD0000");

        mColdTextPaint = new Paint();
        mColdTextPaint.setTextSize(35.0f);
        mColdTextPaint.setAntiAlias(true);

        // Each paint tints through a SRC_IN filter: the bitmap's alpha stays and every visible
        // pixel takes the single color, #618CDE here and #BD0000 for the warm paint.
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

        // Each bitmap is drawn only when its matrix holds no NaN, so one bad matrix leaves just
        // that part out while the others still draw.
        if (!MatrixContainsNaN(mMatrixCoupling))
            canvas.drawBitmap(mCoupling, mMatrixCoupling, mTextPaint);

        if (!hasThermalGrowth()) {
            if (!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mTextPaint);
        } else {
            // The cold copy goes first so the warm copy sits on top where they overlap.
            if (!MatrixContainsNaN(mMatrixColdEngine))
                canvas.drawBitmap(mEngine, mMatrixColdEngine, mColdTextPaint);

            if (!MatrixContainsNaN(mMatrixEngine))
                canvas.drawBitmap(mEngine, mMatrixEngine, mWarmTextPaint);
        }
    }
}
