/*
 * Collects finger strokes into one Path as touch events arrive and redraws it after each handled
 * event; getBitmap paints that same Path with the same Paint onto a new bitmap.
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A surface the user signs on with a finger: it draws the strokes and gives them as a bitmap.
 */
public class SignatureView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by any move or lift, so a plain tap with no movement also counts as signed.
     */
    private boolean mSigned;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Four density-independent pixels, so the line looks equally thick on any screen density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture in the middle of a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events arrive batched, and drawing the historical points too keeps fast
                // strokes smooth instead of jumping between event positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(x, y);
                mSigned = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mSigned = true;
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and trigger no
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    public boolean hasUserSigned() {
        return mSigned;
    }

    /**
     * The strokes on a transparent bitmap of the view's size.
     */
    public Bitmap getBitmap() {
        // createBitmap rejects a zero width or height, so the minimum of 1 avoids a crash before
        // layout.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(mPath, mPaint);
        return bitmap;
    }
}
