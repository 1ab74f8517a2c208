package com.soltador.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.common.R;

/**
 * Base of the app's drawn gauges. It draws their background (styleable SkfCommonView: bgColor,
 * bgRadius): a circle when the view is CIRCULAR, otherwise a rectangle with rounded corners of
 * bgRadius. mSize is the area inside the padding and mCenter its middle; both are set when the
 * size changes, and subclasses may set them again after calling super.
 */
public class SkfCommonView extends View {

    public enum ViewType {
        CIRCULAR, RECTANGULAR
    }

    /**
     * RECTANGULAR unless a subclass sets CIRCULAR; onDraw checks it on every draw.
     */
    protected ViewType mType = ViewType.RECTANGULAR;
    protected final PointF mCenter = new PointF();
    protected final PointF mSize = new PointF();

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBgRect = new RectF();
    private int mBgRadius;

    public SkfCommonView(Context context) {
        this(context, null);
    }

    public SkfCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkfCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SkfCommonView, defStyle, 0);
        try {
            // When bgColor is not set, the background is a light grey of RGB 235, 235, 235.
            mBgPaint.setColor(a.getColor(R.styleable.SkfCommonView_bgColor, Color.rgb(235, 235, 235)));
            // When bgRadius is not set, it is 0 and the corners are square.
            mBgRadius = a.getDimensionPixelSize(R.styleable.SkfCommonView_bgRadius, 0);
        } finally {
            // Recycled in finally so that the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        mBgPaint.setStyle(Paint.Style.FILL);
    }

    public int getBgRadius() {
        return mBgRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=200 and h=100 with 10 px padding on all sides give mSize 180x80 and mCenter
        // (100, 50).
        mSize.set(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        mCenter.set(getPaddingLeft() + mSize.x * 0.5f, getPaddingTop() + mSize.y * 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mType == ViewType.CIRCULAR) {
            // The radius is half the shorter side, so the circle stays inside the padding: 180x80
            // gives 40.
            canvas.drawCircle(mCenter.x, mCenter.y, Math.min(mSize.x, mSize.y) * 0.5f, mBgPaint);
        } else {
            // Rebuilt from the current size on every draw, so it needs no update in onSizeChanged.
            mBgRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(mBgRect, mBgRadius, mBgRadius, mBgPaint);
        }
    }
}
