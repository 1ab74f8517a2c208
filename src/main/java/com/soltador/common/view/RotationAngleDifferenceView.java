/*
 * Draws a horizontal difference gauge: a thin baseline, a thick centre line and six ticks on each
 * side, plus a filled bar that grows from the centre toward the current Direction in proportion to
 * the angular difference. When the difference reaches the warning threshold, a rounded highlight
 * is filled on that side before the bar is drawn over it. onSizeChanged splits the inner width
 * into 12 units and the height into 6 units, then builds both warning paths from those units;
 * onDraw reads them each frame. setAngularDifference is the input, and it redraws only when the
 * value or direction actually changes.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.soltador.common.R;

public class RotationAngleDifferenceView extends SkfCommonView {
    /**
     * Used in onDraw as a pixel half-width, so the bar stays at least 6 px wide even with no
     * difference.
     */
    private static final int MINIMUM_SENSOR_WIDTH_FRACTION = 3;

    private int lineColor;
    private int thickLineThickness;
    private int thinLineThickness;

    private int mLineHeightUnit;
    private int mUnitWidth;
    /**
     * Compared directly with the raw difference, not the mapped pixel length. The default of 2
     * maps to 4 units, which is exactly where the thick tick and the warning area start.
     */
    private double mWarningThresshold = 2;
    private float mPreviousDifference = 0;
    private float mCurrentDifference = 0;
    private int WARNING_RADIUS = 10;
    private float VERTICAL_PADDING = 2f;
    private float HORIZONTAL_PADDING = 3f;

    private int sensorColor;
    private int sensorWarningColor;
    private Direction mPreviousDirection;

    private Direction mCurrentDirection;

    private Paint thinLinePaint;
    private Paint thickLinePaint;
    private RectF sensorRect;
    private Paint sensorPaint;
    private Paint warningPaint;
    private Path leftWarning;
    private Path rightWarning;

    public RotationAngleDifferenceView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RotationAngleDifferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RotationAngleDifferenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // The dp defaults in these fields are replaced by their pixel equivalents once, at
        // construction.
        VERTICAL_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_PADDING, context.getResources().getDisplayMetrics());
        HORIZONTAL_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING, context.getResources().getDisplayMetrics());

        TypedArray styles = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RotationAngleDifferenceView, defStyle, 0);
        try{
            lineColor = styles.getColor(R.styleable.RotationAngleDifferenceView_lineColor, Color.BLACK);
            thinLineThickness = styles.getDimensionPixelSize(R.styleable.RotationAngleDifferenceView_thinLine, 1);
            thickLineThickness = styles.getDimensionPixelSize(R.styleable.RotationAngleDifferenceView_thickLine, 2);
            sensorColor = styles.getColor(R.styleable.RotationAngleDifferenceView_sensorColor, Color.BLUE);
            sensorWarningColor = styles.getColor(R.styleable.RotationAngleDifferenceView_sensorWarningColor, Color.YELLOW);
        }finally {
            styles.recycle();
        }

        thinLinePaint = new Paint();
        thinLinePaint.setStyle(Paint.Style.STROKE);
        thinLinePaint.setColor(lineColor);
        thinLinePaint.setStrokeWidth(thinLineThickness);

        thickLinePaint = new Paint();
        thickLinePaint.setStyle(Paint.Style.STROKE);
        thickLinePaint.setColor(lineColor);
        thickLinePaint.setStrokeWidth(thickLineThickness);

        sensorPaint = new Paint();
        sensorPaint.setStyle(Paint.Style.FILL);
        sensorPaint.setColor(sensorColor);

        warningPaint = new Paint();
        warningPaint.setStyle(Paint.Style.FILL);
        warningPaint.setColor(sensorWarningColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth;
        int viewHeight;

        //Default values
        viewWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        viewHeight = getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight();

        viewWidth = resolveSizeAndState(viewWidth, widthMeasureSpec, 0);
        viewHeight = resolveSizeAndState(viewHeight, heightMeasureSpec, 0);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // For example, width 300 with no view padding and a horizontal padding of 6 px gives (300
        // - 12) / 12 = 24 px per unit. Height 60 with a vertical padding of 4 px gives (60 - 8) /
        // 6 ≈ 8.67, truncated to 8.
        mUnitWidth = (int) ((getWidth() - (getPaddingLeft() + getPaddingRight()) - HORIZONTAL_PADDING * 2) / 12);
        mLineHeightUnit = (int) ((getHeight() - (getPaddingTop() + getPaddingBottom()) - VERTICAL_PADDING * 2) / 6);
        // Must follow the unit computation, because the paths start at ±4 units from the centre.
        createWarningPaths();
    }

    private void createWarningPaths(){
        // The corner radius comes from the base view's getBgRadius and is reread on every size
        // change.
        WARNING_RADIUS = getBgRadius();
        leftWarning = new Path();
        leftWarning.moveTo(getWidth() / 2 - mUnitWidth * 4, VERTICAL_PADDING);
        leftWarning.lineTo(getWidth() / 2 - mUnitWidth * 4, getHeight() - VERTICAL_PADDING);
        leftWarning.lineTo(HORIZONTAL_PADDING / 2 + WARNING_RADIUS, getHeight() - VERTICAL_PADDING);
        // Both control points sit on the corner point, which bends the edge into a rounded corner
        // of WARNING_RADIUS.
        leftWarning.cubicTo(HORIZONTAL_PADDING / 2,  getHeight() - VERTICAL_PADDING, HORIZONTAL_PADDING / 2,  getHeight() - VERTICAL_PADDING,  HORIZONTAL_PADDING / 2, getHeight() - VERTICAL_PADDING - WARNING_RADIUS);
        leftWarning.lineTo(HORIZONTAL_PADDING / 2, VERTICAL_PADDING + WARNING_RADIUS);
        leftWarning.cubicTo(HORIZONTAL_PADDING / 2, VERTICAL_PADDING,  HORIZONTAL_PADDING / 2, VERTICAL_PADDING, HORIZONTAL_PADDING / 2 + WARNING_RADIUS, VERTICAL_PADDING);
        leftWarning.close();

        rightWarning = new Path();
        rightWarning.moveTo(getWidth() / 2 + mUnitWidth * 4, VERTICAL_PADDING);
        rightWarning.lineTo(getWidth() / 2 + mUnitWidth * 4, getHeight() - VERTICAL_PADDING);
        rightWarning.lineTo(getWidth() - HORIZONTAL_PADDING / 2 - WARNING_RADIUS, getHeight() - VERTICAL_PADDING);
        rightWarning.cubicTo(getWidth() - HORIZONTAL_PADDING/ 2,  getHeight() - VERTICAL_PADDING, getWidth() - HORIZONTAL_PADDING / 2,  getHeight() - VERTICAL_PADDING, getWidth() - HORIZONTAL_PADDING / 2 , getHeight() - VERTICAL_PADDING - WARNING_RADIUS);
        rightWarning.lineTo(getWidth() - HORIZONTAL_PADDING / 2,VERTICAL_PADDING + WARNING_RADIUS);
        rightWarning.cubicTo(getWidth() - HORIZONTAL_PADDING / 2, VERTICAL_PADDING,  getWidth() - HORIZONTAL_PADDING / 2, VERTICAL_PADDING,  getWidth() - HORIZONTAL_PADDING / 2 - WARNING_RADIUS, VERTICAL_PADDING);
        rightWarning.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(HORIZONTAL_PADDING / 2, getHeight() / 2,  getWidth() - HORIZONTAL_PADDING / 2, getHeight() / 2, thinLinePaint);

        for(int i = 1; i <= 6; i++){
            // Even ticks are inset by one height unit and odd ticks by two, so even ticks are
            // longer; tick 4 uses the thick paint. With 24 px units on a 300 px view, the left
            // ticks are at 126, 102, 78, 54, 30 and 6.
            canvas.drawLine(getWidth() / 2 - mUnitWidth * i, VERTICAL_PADDING + (i % 2 == 0 ? mLineHeightUnit : mLineHeightUnit * 2), getWidth() / 2 - mUnitWidth * i, getHeight() - VERTICAL_PADDING - (i % 2 == 0 ? mLineHeightUnit : mLineHeightUnit * 2), i == 4 ? thickLinePaint : thinLinePaint);
        }

        //Middle line
        canvas.drawLine(getWidth() / 2, VERTICAL_PADDING, getWidth() / 2, getHeight() - VERTICAL_PADDING, thickLinePaint);

        for(int i = 1; i <= 6; i++){
            canvas.drawLine(getWidth() / 2 + mUnitWidth * i, VERTICAL_PADDING + (i % 2 == 0 ? mLineHeightUnit : mLineHeightUnit * 2), getWidth() / 2 + mUnitWidth * i, getHeight() - VERTICAL_PADDING - (i % 2 == 0 ? mLineHeightUnit : mLineHeightUnit * 2), i == 4 ? thickLinePaint : thinLinePaint);
        }

        // HORIZONTAL_PADDING + (width - 2 × HORIZONTAL_PADDING) / 2 is just width / 2, so the bar
        // starts 3 px either side of the centre. Only the edge on the current direction's side
        // moves.
        int left = (int) (HORIZONTAL_PADDING + (getWidth() - HORIZONTAL_PADDING - HORIZONTAL_PADDING) / 2f - MINIMUM_SENSOR_WIDTH_FRACTION);
        if(mCurrentDirection == Direction.LEFT && !Float.isNaN(mCurrentDifference))
            left -= getMappedDifference(mCurrentDifference);

        int top = (int) (VERTICAL_PADDING + mLineHeightUnit);
        int right = (int) (HORIZONTAL_PADDING + (getWidth() - HORIZONTAL_PADDING - HORIZONTAL_PADDING) / 2f + MINIMUM_SENSOR_WIDTH_FRACTION);
        if(mCurrentDirection == Direction.RIGHT && !Float.isNaN(mCurrentDifference))
            right += getMappedDifference(mCurrentDifference);

        int bottom = (int) (getHeight() - VERTICAL_PADDING - mLineHeightUnit);
        // The rectangle is created once and reset on later frames, so onDraw does not allocate a
        // new RectF each time.
        if(sensorRect == null)
            sensorRect = new RectF(left, top, right, bottom);
        else
            sensorRect.set(left, top, right, bottom);

        // A NaN difference or a null direction draws no warning and leaves the bar at its minimum
        // width.
        if(!Float.isNaN(mCurrentDifference) && mCurrentDifference >= mWarningThresshold){
            if(mCurrentDirection == Direction.LEFT)
                canvas.drawPath(leftWarning, warningPaint);
            else if(mCurrentDirection == Direction.RIGHT)
                canvas.drawPath(rightWarning, warningPaint);
        }

        // Drawn last so the bar stays visible on top of the warning fill.
        canvas.drawRect(sensorRect, sensorPaint);
    }

    private float getMappedDifference(float difference){
        final float mediumLine = 0;
        final float topLine = 4;
        final float lowLine = 0;
        final float highLine = (mUnitWidth * 8);

        // Linear mapping from 0..4 to 0..8 units, i.e. each 0.5 of difference is one unit. With 24
        // px units, a difference of 1.5 gives 1.5 × 192 / 4 = 72 px, or 3 units.
        return (difference - mediumLine) * (highLine - lowLine)/(topLine - mediumLine) + lowLine;
    }

    public void setAngularDifference(float angularDifference, Direction newDirection){
        boolean invalidate = false;
        boolean directionChanged = false;
        //Check the previous and current difference differs
        if(Float.isNaN(angularDifference)){
            //Check if we are setting NaN, but yet we have a "valid" mCurrentDifference
            if(!Float.isNaN(mCurrentDifference)){
                mPreviousDifference = mCurrentDifference;
                mCurrentDifference = angularDifference;
                invalidate = true;
            }
        }else if(!Float.isNaN(angularDifference)) {
            //Make the update as currentDifference is valid
            if (mCurrentDifference != angularDifference) {
                mPreviousDifference = mCurrentDifference;
                mCurrentDifference = angularDifference;
                invalidate = true;
            }

            // The direction is only updated together with a valid difference, so an initial NaN
            // keeps it null.
            if (mCurrentDirection != newDirection) {
                mPreviousDirection = mCurrentDirection;
                mCurrentDirection = newDirection;
                directionChanged = true;
            }
        }
        if(invalidate || directionChanged)
            invalidate();
    }

    public double getWarningThresshold() {
        return mWarningThresshold;
    }

    public void setWarningThresshold(double mWarningThresshold) {
        this.mWarningThresshold = mWarningThresshold;
    }

    public enum Direction{
        RIGHT,
        LEFT;
    }
}
