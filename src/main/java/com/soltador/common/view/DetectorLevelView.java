/*
 * Draws a vertical level gauge with tick scales at the left and right edges, a red horizontal line
 * that moves with a detector value, an optional tolerance band, and shaded warning regions once
 * the value passes a threshold. Callers push values through the setters. The setters turn each
 * value into a pixel offset (value × unit factor × pixels per unit, divided by 100 more when the
 * resolved display unit is not metric) and invalidate. onSizeChanged works out the pixels per unit
 * from the height and prebuilds the warning paths, and onDraw paints signs, scales, warning,
 * tolerance band and detector line in that order. The device type swaps the top and bottom signs
 * and which half each warning region covers.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.soltador.common.R;
import com.soltador.common.service.DeviceType;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ValueFormatter;
import com.soltador.utilities.ValueFormatter.DisplayUnit;

/**
 * Reads mCenter, mSize and getBgRadius() from SkfCommonView; the center line, the detector line
 * and the warning path boundaries and corners are all placed from them.
 */
public class DetectorLevelView extends SkfCommonView {

    private static class Setting {
        static final float HORIZONTAL_PADDING = 2f; // in dp
        static final float VERTICAL_PADDING = 2f; // in dp
        /**
         * Static and not final: setupConstants overwrites it for each new instance (8 when the
         * resolved unit is not metric, 20 when metric), so the value is shared by every instance.
         * A view reads it only once, in onSizeChanged, while mLines is still 0.
         */
        static int NUMBER_OF_LINES = 20; // number of lines per side

        static final float LINE_WIDTH_LONG = 12f;
        static final float LINE_WIDTH_MID = 9f;
        static final float LINE_WIDTH_SHORT = 6f;
    }

    private static final String TAG = "DetectorLevelView";

    private DeviceType mDeviceType = DeviceType.STATIONARY; // which graph to draw
    /**
     * Multiplies every incoming value before it becomes pixels; it starts at 0, so until it is set
     * the line, scale shift, tolerance band and warning boundaries all sit on the center.
     */
    private double mUnitMultiplicationFactor;
    /**
     * May be NaN, which hides the red line and matches neither warning test.
     */
    private double mDetector = 0d; // last known position of detector
    /**
     * Recomputed by setDetectorValue and onSizeChanged; a positive value moves the line down,
     * since canvas y grows downward.
     */
    private float mLineOffsetPixels; // pixel difference between center and detector line
    /**
     * Applied as a vertical translation to the right-hand scale and the tolerance band; the left
     * scale never moves.
     */
    private float mScaleOffsetPixels = 0f; // pixel difference between center and right scale

    private float mPrecision; // changes smaller than a tenth of this are skipped
    private double mLastOffsetDetector;
    private double mOffsetDetector;
    private double mLastUpdatedDistance = 0d;
    /**
     * In the same units as the detector value; the warning path boundaries are derived from it and
     * must be rebuilt when it changes.
     */
    private double mThreshhold;
    /**
     * Half-height of the tolerance band in value units; drawn only while mUseTolerance is true.
     */
    private double mTolerance;
    private boolean mUseTolerance = false; // whether to draw tolerances or not
    private boolean hiddenDetector = false;
    /**
     * Chosen in onSizeChanged so that mLines / 2 units span from the center to the drawable edge;
     * it is 0 before the first layout.
     */
    private float mUnitDistance; // distance per unit in pixels
    /**
     * Stays 0 until the first onSizeChanged copies Setting.NUMBER_OF_LINES into it; later size
     * changes keep that first value.
     */
    private int mLines; // number of scale lines on each side of the center

    private ValueFormatter mVf;

    // sizes
    private float horizontalPadding;
    private float verticalPadding;
    private float lineWidthLong;
    private float lineWidthMid;
    private float lineWidthShort;
    private float signTextSize;

    private Paint thickLinePaint; // center line of the scale
    private Paint thinLinePaint; // delimiter lines of scale
    private Paint redLinePaint; // detector line
    private Paint warningPaint;
    private Paint tolerancePaint;

    private Paint signTextPaint;

    /**
     * Scratch rectangle reused for glyph measurement, created lazily at the start of onDraw.
     */
    private Rect measureBounds;

    /**
     * Built ahead of drawing because they depend on size, threshold, unit factor and device type;
     * drawThresholdWarning only picks one to fill.
     */
    private Path positiveWarningPath;
    private Path negativeWarningPath;

    private static final String PLUS_SIGN = "+";
    private static final String MINUS_SIGN = "-";

    private enum Side { LEFT, RIGHT }

    public DetectorLevelView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DetectorLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DetectorLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Must be assigned before setupConstants, which queries it for the display unit.
        mVf = ValueFormatter.getInstance(context);

        Resources r = context.getResources();

        setupConstants(r);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DetectorLevelView, defStyle, 0);

        try {
            // Falls back to 20 px when the layout gives no signSize; the TypedArray is recycled in
            // finally even if reading fails.
            signTextSize = a.getDimensionPixelSize(R.styleable.DetectorLevelView_signSize, 20);
        } finally {
            a.recycle();
        }

        // sign text paint
        signTextPaint = new Paint();
        signTextPaint.setAntiAlias(true);
        signTextPaint.setColor(Color.BLACK);
        signTextPaint.setTextSize(signTextSize);
        // the custom font is skipped in edit mode
        if(!isInEditMode()) {
            signTextPaint.setTypeface(Typeface.create(FontLoader.getTypeface(context, Typeface.NORMAL), Typeface.BOLD));
        }
        signTextPaint.setTextAlign(Paint.Align.CENTER);

        // center line paint
        thickLinePaint = new Paint();
        thickLinePaint.setAntiAlias(true);
        // 2 dp converted with the display density, e.g. 4 px at a density of 2.0.
        thickLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, r.getDisplayMetrics()));
        thickLinePaint.setColor(Color.BLACK);

        // thin line paint
        thinLinePaint = new Paint();
        thinLinePaint.setAntiAlias(true);
        // One raw pixel, not scaled by density, used for every tick mark.
        thinLinePaint.setStrokeWidth(1f);
        thinLinePaint.setColor(Color.BLACK);

        // red line paint
        redLinePaint = new Paint();
        redLinePaint.setAntiAlias(true);
        // Round caps make the 3 dp detector line end in half circles at the padding edges.
        redLinePaint.setStrokeCap(Paint.Cap.ROUND);
        redLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, r.getDisplayMetrics()));
        // Resource colors are read only outside the layout editor; the editor gets plain fallback
        // colors.
        if(!isInEditMode()) {
            redLinePaint.setColor(r.getColor(R.color.red_transparent));
        } else {
            redLinePaint.setColor(Color.RED);
        }

        // warning paint
        warningPaint = new Paint();
        warningPaint.setAntiAlias(true);
        if(!isInEditMode()) {
            warningPaint.setColor(r.getColor(R.color.orange_transparent));
        } else {
            warningPaint.setColor(Color.YELLOW);
        }

        // tolerance paint
        tolerancePaint = new Paint();
        tolerancePaint.setAntiAlias(true);
        // Stroke width 0 gives a hairline; the band is still filled because the paint keeps the
        // default fill style.
        tolerancePaint.setStrokeWidth(0);
        if(!isInEditMode()) {
            tolerancePaint.setColor(r.getColor(R.color.green_transparent));
        } else {
            tolerancePaint.setColor(Color.GREEN);
        }

    }

    /**
     * Converts the dp sizes in Setting to pixels for this display and picks the tick count from
     * the resolved display unit.
     */
    private void setupConstants(Resources r) {
        if (DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            Setting.NUMBER_OF_LINES = 8;
        } else {
            Setting.NUMBER_OF_LINES = 20;
        }

        horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.HORIZONTAL_PADDING, r.getDisplayMetrics());
        verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.VERTICAL_PADDING, r.getDisplayMetrics());

        lineWidthLong = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.LINE_WIDTH_LONG, r.getDisplayMetrics());
        lineWidthMid = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.LINE_WIDTH_MID, r.getDisplayMetrics());
        lineWidthShort = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.LINE_WIDTH_SHORT, r.getDisplayMetrics());
    }


    /**
     * Asks only for padding plus the suggested minimum size, so the view has no size of its own
     * content and takes what exact or at-most specs from the parent allow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Try for a width based on our minimum
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int w = resolveSizeAndState(minw, widthMeasureSpec, 0);
        int minh = getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight();
        int h = resolveSizeAndState(minh, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // set default rows
        if (mLines == 0) {
            mLines = Setting.NUMBER_OF_LINES;
        }

        // the drawable distance from the center to the end of the background where the detector line is drawn
        final float edge = (h - getPaddingBottom() - getPaddingTop()) * 0.5f - verticalPadding;
        // calculate distance between lines
        mUnitDistance = edge / (mLines * 0.5f);

        // recompute the detector line offset with the new unit distance
        float unitDistance = mUnitDistance;
        if(DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            unitDistance = unitDistance / 100f;
        }
        // Needed because a detector value set before layout was converted with a unit distance of
        // 0.
        mLineOffsetPixels = unitDistance * (float) (mDetector * mUnitMultiplicationFactor);

        // pre-build warning paths
        buildPositiveWarningPaths();
        // Both paths use the new size and unit distance, so they are rebuilt on every size change.
        buildNegativeWarningPaths();
    }

    /**
     * Later layers cover earlier ones, so the red detector line ends up on top of the warning
     * shade and the tolerance band.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must exist before drawBackground, which measures the sign glyphs into it.
        if (measureBounds == null) {
            measureBounds = new Rect();
        }

        drawBackground(canvas);

        drawScaleLines(canvas);

        drawThresholdWarning(canvas);

        if (mUseTolerance) {
            drawTolerances(canvas);
        }

        // Suppresses only the line; scales and signs still draw.
        if (!Double.isNaN(mDetector) && !hiddenDetector) {
            drawCurrentDetectorLine(canvas);
        }
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * Rebuilds the warning paths for the new device type and redraws.
     */
    public void setDeviceType(DeviceType deviceType) {
        // Skips the rebuild when the type is unchanged; a new type needs new paths because each
        // type puts the positive and negative regions on opposite halves.
        if (deviceType != mDeviceType) {
            mDeviceType = deviceType;
            buildPositiveWarningPaths();
            buildNegativeWarningPaths();
            invalidate();
        }
    }

    public float getPrecision() {
        return mPrecision;
    }

    /**
     * Only affects the filtering in later setDetectorValue and setOffsetDetector calls, so no
     * redraw is requested.
     */
    public void setPrecision(float precision) {
        this.mPrecision = precision;
    }

    /**
     * Each sign is centered horizontally at mCenter.x and placed mCenter.x from the top or bottom
     * edge. The -(descent + ascent) / 2 term centers the glyph on that point, and half a measured
     * glyph height then moves it up for the top sign and down for the bottom one.
     */
    private void drawBackground(Canvas canvas) {
        // measure the height of the sign to position it correctly
        signTextPaint.getTextBounds(PLUS_SIGN, 0, 1, measureBounds);
        float plusHeight = measureBounds.height()/2;
        signTextPaint.getTextBounds(MINUS_SIGN, 0, 1, measureBounds);
        float minusHeight = measureBounds.height()/2;
        // STATIONARY puts + on top and − at the bottom, MOVABLE the reverse; a type that is
        // neither gets no signs.
        if(mDeviceType == DeviceType.STATIONARY) {
            // draw plus sign and negative sign (plus/minus sign)
            canvas.drawText(PLUS_SIGN, mCenter.x, mCenter.x - (signTextPaint.descent() + signTextPaint.ascent()) / 2f - minusHeight, signTextPaint);
            canvas.drawText(MINUS_SIGN, mCenter.x, getHeight() - mCenter.x - (signTextPaint.descent() + signTextPaint.ascent()) / 2f + plusHeight, signTextPaint);
        } else if(mDeviceType == DeviceType.MOVABLE) {
            // draw plus sign and negative sign (minus/plus sign)
            canvas.drawText(MINUS_SIGN, mCenter.x, mCenter.x - (signTextPaint.descent() + signTextPaint.ascent()) / 2f - plusHeight, signTextPaint);
            canvas.drawText(PLUS_SIGN, mCenter.x, getHeight() - mCenter.x - (signTextPaint.descent() + signTextPaint.ascent()) / 2f + minusHeight, signTextPaint);
        }
    }

    /**
     * Only the right scale is shifted by mScaleOffsetPixels; save/restore keeps that translation
     * out of later layers.
     */
    private void drawScaleLines(Canvas canvas) {
        // draw scale on left side
        drawScale(Side.LEFT, getPaddingLeft() + horizontalPadding, canvas);

        // draw scale on right side
        canvas.save();
        canvas.translate(0f, mScaleOffsetPixels); // advanced offset
        drawScale(Side.RIGHT, getWidth() - getPaddingRight() - horizontalPadding, canvas);
        canvas.restore();
    }

    // Draws a scale of tick marks upwards and downwards from the center line.
    // x indicates along which x position the scale line should be drawn
    private void drawScale(Side side, float x, Canvas canvas) {
        // Ticks stop 1 px inside these bounds. On the right side the pending translation is added
        // before the test, so a shifted scale still stays inside.
        final float drawableTop = getPaddingTop() + verticalPadding;
        final float drawableBottom = getHeight() - getPaddingBottom() - verticalPadding;

        // draw center line
        canvas.drawLine(x, mCenter.y,
                x + (side == Side.LEFT ? lineWidthLong : -lineWidthLong), mCenter.y,
                thickLinePaint);

        // draw upwards
        float yAxis = getPaddingTop() + mCenter.y;
        // the length of the line
        float lengthMid = lineWidthMid;
        float lengthShort = lineWidthShort;
        // y offset of the tick mark, this is the distance from the y axis at y = 0
        float offset;
        // Stops at the first tick past the edge, since each further tick is farther out, so mLines
        // only caps the count. Every fifth tick (i = 5, 10, 15, 20) uses the mid length.
        for (int i = 1; i <= mLines; i++) {
            offset = yAxis - (i * mUnitDistance);
            // Only draw tick mark if it falls within the drawable area
            float scaleOffset = side == Side.RIGHT ? mScaleOffsetPixels : 0f;
            if (offset + scaleOffset > drawableTop + 1) {
                float lengthCurrent = (i % 5 == 0) ? lengthMid : lengthShort;
                canvas.drawLine(x, offset,
                        x - (side == Side.LEFT ? -lengthCurrent : lengthCurrent), offset,
                        thinLinePaint);
            } else {
                break;
            }
        }

        // draw downwards
        for (int i = 1; i <= mLines; i++) {
            offset = yAxis + (i * mUnitDistance);
            // Only draw tick mark if it falls within the drawable area
            float scaleOffset = side == Side.RIGHT ? mScaleOffsetPixels : 0f;
            if (offset + scaleOffset < drawableBottom - 1) {
                float lengthCurrent = (i % 5 == 0) ? lengthMid : lengthShort;
                canvas.drawLine(x, offset,
                        x - (side == Side.LEFT ? -lengthCurrent : lengthCurrent), offset,
                        thinLinePaint);
            } else {
                break;
            }
        }

    }

    /**
     * Both types shade the half the red line moved toward. STATIONARY negates the value: with
     * threshold 2, a value of −3 gives 3 ≥ 2 and fills the positive path, which for this type lies
     * above the center, while +3 fills the lower negative path. MOVABLE compares the value
     * directly, and its positive path lies below the center. At threshold 0, a value of 0 passes
     * the first test and fills the positive path.
     */
    private void drawThresholdWarning(Canvas canvas) {
        if(mDeviceType == DeviceType.STATIONARY) {
            if (-mDetector >= mThreshhold) {
                canvas.drawPath(positiveWarningPath, warningPaint);
            } else if (-mDetector <= -mThreshhold) {
                canvas.drawPath(negativeWarningPath, warningPaint);
            }
        } else if(mDeviceType == DeviceType.MOVABLE) {
            if (mDetector >= mThreshhold) {
                canvas.drawPath(positiveWarningPath, warningPaint);
            } else if (mDetector <= -mThreshhold) {
                canvas.drawPath(negativeWarningPath, warningPaint);
            }
        }
    }

    private void drawCurrentDetectorLine(Canvas canvas) {
        canvas.save();
        // Translating the canvas moves the full-width line by mLineOffsetPixels from mCenter.y
        // without changing its coordinates.
        canvas.translate(0f, mLineOffsetPixels);
        canvas.drawLine(
                getPaddingLeft(), mCenter.y,
                getWidth() - getPaddingRight(), mCenter.y,
                redLinePaint);
        canvas.restore();
    }

    // rectangle is centered on the scale center and extends mTolerance up and down.
    private void drawTolerances(Canvas canvas) {
        final float yAxis = getPaddingTop() + mCenter.y;
        // Example: metric, tolerance 0.5, factor 1, unit distance 19.8 px: the band reaches 9.9 px
        // above and below the center, then moves with the right scale through mScaleOffsetPixels.
        float tolerance = (float)(mTolerance * mUnitMultiplicationFactor);
        // non-metric values are scaled down by 100
        if(mVf.resolveSystemDefaultUnit() != DisplayUnit.METRIC) {
            tolerance = tolerance / 100f;
        }
        final float startPixel = tolerance * mUnitDistance;

        canvas.save();
        canvas.translate(0f, mScaleOffsetPixels);
        canvas.drawRect(getPaddingLeft() + horizontalPadding,
                yAxis - startPixel,
                getWidth() - getPaddingRight() - horizontalPadding,
                yAxis + startPixel, tolerancePaint);
        canvas.restore();
    }

    public void setDetectorValue(double detector) {
        // A switch to NaN is always stored and redrawn so the line disappears; the pixel offset is
        // left as it was.
        if (Double.isNaN(detector) && !Double.isNaN(mDetector)) {
            mDetector = detector;
            invalidate();
            return;
        }

        // A return from NaN never matches here or in the precision test below, because any
        // comparison with NaN is false, so it is always applied.
        if (this.mDetector == detector) {
            return;
        }

        // skip changes smaller than a tenth of the precision
        if(Math.abs(detector - mDetector) * mUnitMultiplicationFactor < (mPrecision * mUnitMultiplicationFactor) * 0.1f) {
            // Example: precision 0.01 and factor 1 drop any step under 0.001, such as 0.0005. With
            // a factor of 0 both sides are 0 and nothing is dropped.
            return;
        }

        // Stored before conversion, so drawThresholdWarning uses the new value even if the pixel
        // offset turns out unchanged.
        this.mDetector = detector;

        // calculate the offset of the line
        float unitDistance = mUnitDistance;
        // non-metric values are scaled down by 100
        if(DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            unitDistance = unitDistance / 100f;
        }

        // Same conversion as onSizeChanged: metric, unit distance 19.8 px, value 0.5 and factor 1
        // give 9.9 px downward.
        float offsetPixels = unitDistance * (float) (detector * mUnitMultiplicationFactor);
        if(offsetPixels != Float.MIN_VALUE && offsetPixels != mLineOffsetPixels) {
            mLineOffsetPixels = offsetPixels;
            invalidate();
        }
    }

    /**
     * Mirrors setDetectorValue, but the result shifts the right scale and tolerance band instead
     * of the red line.
     */
    public void setOffsetDetector(double offsetDetector) {
        // A NaN input is stored and redrawn but leaves mScaleOffsetPixels alone, so the scale
        // keeps its last shift.
        if (Double.isNaN(offsetDetector) && !Double.isNaN(mOffsetDetector)) {
            mOffsetDetector = offsetDetector;
            invalidate();
            return;
        }

        if (this.mOffsetDetector == offsetDetector) {
            return;
        }

        // skip changes smaller than a tenth of the precision
        if(Math.abs(offsetDetector - mOffsetDetector) * mUnitMultiplicationFactor < (mPrecision * mUnitMultiplicationFactor) * 0.1f) {
            return;
        }

        this.mOffsetDetector = offsetDetector;

        // calculate the offset of the scale
        float unitDistance = mUnitDistance;
        // non-metric values are scaled down by 100
        if(DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            unitDistance = unitDistance / 100f;
        }
        float offsetPixels = unitDistance * (float) (offsetDetector * mUnitMultiplicationFactor);
        // A NaN pixel result is not stored either, so mScaleOffsetPixels only ever takes non-NaN
        // values.
        if(!Float.isNaN(offsetPixels) && offsetPixels != Float.MIN_VALUE && offsetPixels != mScaleOffsetPixels) {
            mScaleOffsetPixels = offsetPixels;
            invalidate();
        }
    }

    /**
     * Only stores and redraws; mLineOffsetPixels and mScaleOffsetPixels keep values from the
     * previous factor until the next accepted setter call or size change.
     */
    public void setUnitMultiplicationFactor(double factor) {
        if(mUnitMultiplicationFactor != factor) {
            mUnitMultiplicationFactor = factor;
            invalidate();
        }
    }

    /**
     * Exact-equality guard: the rebuild and redraw happen only for a different value.
     */
    public void setThreshhold(double th) {
        if(mThreshhold != th) {
            mThreshhold = th;

            // The paths hold the threshold in pixels, so they are rebuilt here; a change of unit
            // factor alone does not rebuild them.
            buildPositiveWarningPaths();
            buildNegativeWarningPaths();

            invalidate();
        }
    }

    /**
     * Builds a closed region from a horizontal boundary at the vertical middle (paddingTop +
     * mSize.y / 2) plus or minus the threshold in pixels, out to the top or bottom inner edge. The
     * corners are rounded with radius getBgRadius() by quadTo curves whose control point is the
     * square corner. Example: metric, threshold 2, factor 1, unit distance 19.8 px puts the
     * STATIONARY boundary 39.6 px above the middle.
     */
    private void buildPositiveWarningPaths() {
        float positiveWarningOffset;
        if(mDeviceType == DeviceType.STATIONARY) {
            positiveWarningOffset = (float) -(mThreshhold * mUnitMultiplicationFactor);
            if(mVf.resolveSystemDefaultUnit() != DisplayUnit.METRIC) {
                positiveWarningOffset = positiveWarningOffset / 100f;
            }
            positiveWarningOffset = positiveWarningOffset * mUnitDistance;

            positiveWarningPath = new Path();
            positiveWarningPath.moveTo(getPaddingLeft() + horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5) + positiveWarningOffset));
            positiveWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5)+positiveWarningOffset));

            // draw right edge
            positiveWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, getPaddingTop() + verticalPadding + getBgRadius());
            positiveWarningPath.quadTo(
                    getWidth() - getPaddingRight() - horizontalPadding, getPaddingTop() + verticalPadding,
                    getWidth() - getPaddingRight() - horizontalPadding - getBgRadius(), getPaddingTop() + verticalPadding
            );
            // top edge
            positiveWarningPath.lineTo(getPaddingLeft() + horizontalPadding + getBgRadius(), getPaddingTop() + verticalPadding);
            positiveWarningPath.quadTo(
                    getPaddingLeft() + horizontalPadding, getPaddingTop() + verticalPadding,
                    getPaddingLeft() + horizontalPadding, getPaddingTop() + verticalPadding + getBgRadius()
            );
            // left edge
            positiveWarningPath.close();

        } else {
            // Every type other than STATIONARY takes this branch and shades from threshold below
            // the middle down to the bottom edge.
            positiveWarningOffset = (float) (mThreshhold * mUnitMultiplicationFactor);
            if(mVf.resolveSystemDefaultUnit() != DisplayUnit.METRIC) {
                positiveWarningOffset = positiveWarningOffset / 100f;
            }
            positiveWarningOffset = positiveWarningOffset * mUnitDistance;

            // create path to paint, make sure points are in CLOCKWISE direction
            positiveWarningPath = new Path();
            positiveWarningPath.moveTo(getPaddingLeft() + horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5) + positiveWarningOffset));
            positiveWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5)+positiveWarningOffset));

            // draw right edge
            positiveWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding - getBgRadius());
            positiveWarningPath.quadTo(
                    getWidth() - getPaddingRight() - horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding,
                    getWidth() - getPaddingRight() - horizontalPadding - getBgRadius(), getHeight() - getPaddingBottom() - verticalPadding
            );
            // draw bottom
            positiveWarningPath.lineTo(getPaddingLeft() + horizontalPadding + getBgRadius(), getHeight() - getPaddingBottom() - verticalPadding);
            positiveWarningPath.quadTo(
                    getPaddingLeft() + horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding,
                    getPaddingLeft() + horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding - getBgRadius()
            );
            // draw left edge
            positiveWarningPath.close();
        }
    }

    /**
     * Mirrors buildPositiveWarningPaths with the halves swapped: MOVABLE shades from threshold
     * above the middle up to the top, and every other type from threshold below the middle down to
     * the bottom.
     */
    private void buildNegativeWarningPaths() {
        float negativeWarningOffset;
        if(mDeviceType == DeviceType.MOVABLE) {
            negativeWarningOffset = (float) -(mThreshhold * mUnitMultiplicationFactor);
            if(mVf.resolveSystemDefaultUnit() != DisplayUnit.METRIC) {
                negativeWarningOffset = negativeWarningOffset / 100f;
            }
            negativeWarningOffset = negativeWarningOffset * mUnitDistance;

            negativeWarningPath = new Path();
            negativeWarningPath.moveTo(getPaddingLeft() + horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5) + negativeWarningOffset));
            negativeWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5)+negativeWarningOffset));

            // draw right edge
            negativeWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, getPaddingTop() + verticalPadding + getBgRadius());
            negativeWarningPath.quadTo(
                    getWidth() - getPaddingRight() - horizontalPadding, getPaddingTop() + verticalPadding,
                    getWidth() - getPaddingRight() - horizontalPadding - getBgRadius(), getPaddingTop() + verticalPadding
            );
            // top edge
            negativeWarningPath.lineTo(getPaddingLeft() + horizontalPadding + getBgRadius(), getPaddingTop() + verticalPadding);
            negativeWarningPath.quadTo(
                    getPaddingLeft() + horizontalPadding, getPaddingTop() + verticalPadding,
                    getPaddingLeft() + horizontalPadding, getPaddingTop() + verticalPadding + getBgRadius()
            );
            // left edge
            negativeWarningPath.close();

        } else {
            negativeWarningOffset = (float) (mThreshhold * mUnitMultiplicationFactor);
            if(mVf.resolveSystemDefaultUnit() != DisplayUnit.METRIC) {
                negativeWarningOffset = negativeWarningOffset / 100f;
            }
            negativeWarningOffset = negativeWarningOffset * mUnitDistance;

            // create path to paint, make sure points are in CLOCKWISE direction
            negativeWarningPath = new Path();
            negativeWarningPath.moveTo(getPaddingLeft() + horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5) + negativeWarningOffset));
            negativeWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, (float) (getPaddingTop() + (mSize.y*0.5)+ negativeWarningOffset));

            // draw right edge
            negativeWarningPath.lineTo(getWidth() - getPaddingRight() - horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding - getBgRadius());
            negativeWarningPath.quadTo(
                    getWidth() - getPaddingRight() - horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding,
                    getWidth() - getPaddingRight() - horizontalPadding - getBgRadius(), getHeight() - getPaddingBottom() - verticalPadding
            );
            // draw bottom
            negativeWarningPath.lineTo(getPaddingLeft() + horizontalPadding + getBgRadius(), getHeight() - getPaddingBottom() - verticalPadding);
            negativeWarningPath.quadTo(
                    getPaddingLeft() + horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding,
                    getPaddingLeft() + horizontalPadding, getHeight() - getPaddingBottom() - verticalPadding - getBgRadius()
            );
            // draw left edge
            negativeWarningPath.close();
        }
    }

    public void useTolerance(boolean useTolerance) {
        // Only toggles drawing; the band size comes from mTolerance each time drawTolerances runs.
        if(useTolerance != mUseTolerance) {
            this.mUseTolerance = useTolerance;
            invalidate();
        }
    }

    public void setTolerance(double tolerance) {
        // Converted to pixels on every draw, so the new value needs no other recomputation.
        if(mTolerance != tolerance) {
            mTolerance = tolerance;
            invalidate();
        }
    }

    public void setHiddenDetector(boolean hide) {
        // Hides only the red line; the warning shading still follows the stored value.
        if(hiddenDetector != hide) {
            hiddenDetector = hide;
            invalidate();
        }
    }
}
