/*
 * Draws a square, circular dial with a 100-line scale, a device-type letter, a two-arrow precision
 * marker, optional precision text and a rotating needle whose angle tracks a detector value. Fixed
 * sizes are given in dp or sp and converted to pixels when the view is built. The needle path and
 * text sizes are rebuilt in onSizeChanged, once the dial radius is known. setDetectorValue turns a
 * value into a needle angle using a unit factor and a scale chosen by matching the precision text.
 * fadeOutNeedle and fadeInNeedle run a background thread that steps the needle alpha and posts
 * redraws to the UI thread.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.soltador.common.R;
import com.soltador.common.service.DeviceType;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ValueFormatter;

public class DetectorDialView extends SkfCommonView {

    private static final String TAG = "DetectorDialView";

    /**
     * Sizes for dial parts, in dp or sp, each converted to pixels with the display metrics before
     * use.
     */
    private static class Setting {
        /***** Dimensions and corresponding units ******/
        /** Radius of the indicator point. [dp] */
        static final int INDICATOR_DOT_RADIUS = 4;
        /** Width of the indicator bar at the center. [dp] */
        static final int INDICATOR_WIDTH_BASE = 4;
        /** Width of the pointer indicator bar. [dp] */
        static final int INDICATOR_WIDTH_POINT = 1;
        /** Length of the indicator bar. [dp] */
        static final int INDICATOR_LENGTH_BASE = 10;
        /** Padding between indicator bar and dial. [dp] */
        static final float PADDING = 3.0f;
        /** Length of a long dial line. [dp] */
        static final float LONG_LINE = 10.0f;
        /** Length of a short dial line. [dp] */
        static final float SHORT_LINE = 5.0f;
        /** Length of an arrow line pointing to the indicator needle. [dp] */
        static final int ARROW_LENGTH = 7;
        /** Width of the arrow pointing to the indicator needle. [dp] */
        static final int ARROW_WIDTH = 4;

        /***** Text Sizes *****/
        /** [sp] */
        static final int UNIT_TYPE_TEXT_SIZE = 60;
        /** [sp] */
        static final int PRECISION_TEXT_SIZE = 10;

        /**
         * With mUnitDegrees at 3.6, 100 lines span exactly 360 degrees, one line per scale unit.
         */
        static final int NUMBER_OF_SCALE_LINES = 100;
    }

    private ValueFormatter mVf;

    private Paint thinLinePaint;
    private Paint thickLinePaint;
    private Paint deviceTypePaint;
    private Paint precisionTextPaint;

    private Paint indicatorPaint;

    /**
     * Upper bound on the measured side in pixels, read from the maxSize attribute; 0 means no
     * limit.
     */
    private int mMaximumSize;

    private float mIndicatorRadius;

    private float dialRadius;

    private float longDialLineLength;
    private float shortDialLineLength;
    private float arrowLength;
    private float arrowWidth;

    /**
     * Degrees per scale unit, so 100 units make one full turn of the dial and of the needle.
     */
    private float mUnitDegrees = 3.6f;
    /**
     * Needle angle in degrees, clockwise from the top, since the needle path points toward
     * negative y before rotation.
     */
    private float mRotation;

    private Path mIndicatorPath;
    private float indicatorWidthBase;
    private float indicatorWidthPoint;
    private float indicatorLengthBase;

    private DeviceType mDeviceType = DeviceType.STATIONARY;

    private double mPrecision = 0.01;
    private String mPrecisionText;
    private double mDetector;
    /**
     * Stays 0.0 until setUnitMultiplicationFactor is called, so every detector value gives a
     * rotation of 0 until then.
     */
    private double mUnitMultiplicationFactor;

    /**
     * Needle alpha, changed by the fade thread and read by onDraw; it moves between 55 and 255.
     */
    private int alpha = 255;

    /**
     * Float.MIN_VALUE is the smallest positive float and is used as a "not yet computed" marker,
     * never as a real padding.
     */
    private float dialPadding = Float.MIN_VALUE;

    /**
     * Built on the first draw and reused for every later draw.
     */
    private Path arrowLeft;
    private Path arrowRight;

    private Thread fadeThread;

    public DetectorDialView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DetectorDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DetectorDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        mVf = ValueFormatter.getInstance(context);
        Resources resources = context.getResources();
        setupConstants(resources);
        // Sets the view type inherited from the superclass to CIRCULAR.
        mType = SkfCommonView.ViewType.CIRCULAR;

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DetectorDialView, defStyleAttr, 0);
        try {
            // Defaults to 0 when the attribute is absent, which turns off the size cap in
            // onMeasure.
            mMaximumSize = a.getDimensionPixelSize(R.styleable.DetectorDialView_maxSize, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        mIndicatorRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.INDICATOR_DOT_RADIUS,
                resources.getDisplayMetrics());

        thinLinePaint = new Paint();
        thinLinePaint.setAntiAlias(true);
        thinLinePaint.setStrokeWidth(1);
        thinLinePaint.setColor(Color.BLACK);
        thickLinePaint = new Paint();
        thickLinePaint.setAntiAlias(true);
        thickLinePaint.setStrokeWidth(3);
        thickLinePaint.setColor(Color.BLACK);
        deviceTypePaint = new Paint();
        deviceTypePaint.setAntiAlias(true);
        // This sp size only holds until the first onSizeChanged, where setTextSizes replaces it
        // with a size based on the view height.
        deviceTypePaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, Setting.UNIT_TYPE_TEXT_SIZE, resources.getDisplayMetrics()));
        deviceTypePaint.setTextAlign(Paint.Align.CENTER);
        // The custom font is loaded only at run time; the layout editor preview keeps the default
        // typeface.
        if (!isInEditMode())
            deviceTypePaint.setTypeface(
                    Typeface.create(FontLoader.getTypeface(context, 2), 0));
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        if (!isInEditMode())
            indicatorPaint.setColor(resources.getColor(com.soltador.utilities.R.color.skf_blue));
        else
            indicatorPaint.setColor(Color.BLUE);
        indicatorPaint.setStrokeWidth(3);
        precisionTextPaint = new Paint();
        precisionTextPaint.setAntiAlias(true);
        precisionTextPaint.setColor(Color.BLACK);
        if (!isInEditMode())
            precisionTextPaint.setTypeface(
                    Typeface.create(FontLoader.getTypeface(context, 2), 0));
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, Setting.PRECISION_TEXT_SIZE, resources.getDisplayMetrics());
        precisionTextPaint.setTextSize(textSize);
        precisionTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void createIndicatorPath() {
        if(dialPadding == Float.MIN_VALUE) {
            dialPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Setting.PADDING, getResources().getDisplayMetrics());
        }

        indicatorWidthBase = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.INDICATOR_WIDTH_BASE,
                getResources().getDisplayMetrics());
        indicatorWidthPoint = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.INDICATOR_WIDTH_POINT,
                getResources().getDisplayMetrics());
        indicatorLengthBase = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.INDICATOR_LENGTH_BASE,
                getResources().getDisplayMetrics());
        // The needle is a trapezoid 4 dp wide at the base, 10 dp below the center, narrowing to 1
        // dp at the tip, which sits one padding inside the rim. At density 2 with a 100 px radius,
        // the tip is at y = -94 and the base at y = 20. It depends on dialRadius, so it must be
        // rebuilt after every size change.
        mIndicatorPath = new Path();

        mIndicatorPath.moveTo(-indicatorWidthBase * 0.5f, indicatorLengthBase);
        mIndicatorPath.lineTo(-indicatorWidthPoint * 0.5f, -dialRadius + dialPadding);
        mIndicatorPath.lineTo(indicatorWidthPoint * 0.5f, -dialRadius + dialPadding);
        mIndicatorPath.lineTo(indicatorWidthBase * 0.5f, indicatorLengthBase);
        mIndicatorPath.close();
    }

    private void setupConstants(Resources resources) {
        if(dialPadding == Float.MIN_VALUE) {
            dialPadding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, Setting.PADDING, getResources().getDisplayMetrics());
        }

        longDialLineLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.LONG_LINE,
                resources.getDisplayMetrics());
        shortDialLineLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.SHORT_LINE,
                resources.getDisplayMetrics());
        arrowLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.ARROW_LENGTH,
                resources.getDisplayMetrics());
        arrowWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, Setting.ARROW_WIDTH,
                resources.getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthPadding = getPaddingLeft() + getPaddingRight();
        final int heightPadding = getPaddingTop() + getPaddingBottom();

        final int widthMinimum = widthPadding + getSuggestedMinimumWidth();
        final int widthSize = resolveSizeAndState(widthMinimum, widthMeasureSpec, 0);

        final int heightMinimum = heightPadding + getSuggestedMinimumHeight();
        final int heightSize = resolveSizeAndState(heightMinimum, heightMeasureSpec, 0);

        // The square side is the smaller of the two sizes; if one is 0, the other is used, so 300
        // by 0 gives 300.
        int side = Math.min(widthSize, heightSize);
        if (side == 0) {
            side = Math.max(widthSize, heightSize);
        }

        // Caps the side at maxSize only when a positive cap was set.
        if (mMaximumSize > 0 && side > mMaximumSize) {
            side = mMaximumSize;
        }

        setMeasuredDimension(side, side);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the same min-or-nonzero rule as onMeasure, so the dial fits the square measured
        // there.
        int side = Math.min(w, h);
        if (side == 0) {
            side = Math.max(w, h);
        }

        // The scale touches the edge of the view; dialPadding keeps the scale lines and the needle
        // tip inside it.
        dialRadius = side * 0.5f;
        createIndicatorPath();

        // Text sizes follow the full height h, not the square side; for h = 400 the letter is 100
        // px and the precision text 20 px.
        setTextSizes(h);
    }

    private void setTextSizes(int height) {
        float textSize;
        // The int cast truncates, so the sizes are whole pixels.
        textSize = (int) (height * 0.25f);
        deviceTypePaint.setTextSize(textSize);
        textSize = (int) (height * 0.05f);
        precisionTextPaint.setTextSize(textSize);
    }

    private static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw order sets the stacking: the scale and labels first, the needle last so it lies
        // on top.
        drawScale(canvas);
        drawTypeLetter(canvas);
        drawPrecisionLines(canvas);
        drawPrecisionText(canvas);
        drawIndicator(canvas);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();
        // mCenter comes from the superclass; each draw step translates to it and restores the
        // canvas afterwards.
        canvas.translate(mCenter.x, mCenter.y);

        // Scale lines start one padding inside the rim and run inward toward the center.
        float startY = -dialRadius + dialPadding;

        Paint paint;
        float stopY;
        for (int scaleLineNumber = 0; scaleLineNumber < Setting.NUMBER_OF_SCALE_LINES; scaleLineNumber++) {
            canvas.save();
            canvas.rotate(mUnitDegrees * scaleLineNumber);
            if (scaleLineNumber % 5 == 0) {
                stopY = startY + longDialLineLength;
            } else {
                stopY = startY + shortDialLineLength;
            }
            if (scaleLineNumber % 10 == 0) {
                paint = thickLinePaint;
            } else {
                paint = thinLinePaint;
            }
            canvas.drawLine(0, startY, 0, stopY, paint);
            canvas.restore();
        }

        canvas.restore();
    }

    private void drawTypeLetter(Canvas canvas) {
        canvas.save();
        canvas.translate(mCenter.x, mCenter.y);

        // Subtracting half of ascent plus descent centres the glyph vertically on y =
        // -dialRadius/2. With an ascent of -75 and a descent of 20, the baseline moves down by
        // 27.5 px.
        float y =
                -dialRadius * 0.5f - (deviceTypePaint.ascent() + deviceTypePaint.descent()) * 0.5f;
        String letter;
        String letterS;
        String letterM;
        if (!this.isInEditMode()) {
            letterS = getResources().getString(R.string.SKey);
            letterM = getResources().getString(R.string.MKey);
        } else {
            letterS = "S";
            letterM = "M";

        }
        // Any device type other than STATIONARY shows the M key.
        letter = mDeviceType == DeviceType.STATIONARY ? letterS : letterM;
        canvas.drawText(letter, 0f, y, deviceTypePaint);

        canvas.restore();
    }

    private void drawIndicator(Canvas canvas) {
        canvas.save();
        canvas.translate(mCenter.x, mCenter.y);

        // The centre dot is always drawn fully opaque; only the needle uses the faded alpha.
        indicatorPaint.setAlpha(255);
        canvas.drawCircle(0f, 0f, mIndicatorRadius, indicatorPaint);

        // The rotation is applied after the dot, because only the needle has to turn.
        canvas.rotate(mRotation);
        indicatorPaint.setAlpha(alpha);
        canvas.drawPath(mIndicatorPath, indicatorPaint);

        canvas.restore();
    }

    private void drawPrecisionLines(Canvas canvas) {
        canvas.save();
        // The precision marker is centred a quarter radius below the dial centre.
        canvas.translate(mCenter.x, mCenter.y + dialRadius / 4);

        // Half the arc length of one scale unit on the dial
        float ANGLE = (float) (dialRadius * mUnitDegrees * 0.017453292519943295) * 0.5f;
        // ANGLE is half the arc length of one scale unit at the rim; with a 100 px radius this is
        // 100 × 3.6 × π/180 / 2 ≈ 3.14 px. So the two vertical bars sit one unit apart, with arrow
        // tips pointing inward at them. The arrow paths are built once, from the dialRadius at the
        // first draw.
        if (arrowLeft == null) {
            arrowLeft = new Path();
            arrowLeft.moveTo(-ANGLE, 0);
            arrowLeft.lineTo(-ANGLE - arrowLength, -arrowWidth * 0.5f);
            // The quadratic curve gives the back of each arrowhead a notch toward its tip.
            arrowLeft.quadTo(-ANGLE - arrowLength * 0.75f,
                    0f, -ANGLE - arrowLength, arrowWidth * 0.5f);
            arrowLeft.close();
        }
        canvas.drawLine(-ANGLE, -shortDialLineLength, -ANGLE, shortDialLineLength,
                thinLinePaint);
        canvas.drawPath(arrowLeft, thinLinePaint);
        // A tail three arrow lengths long runs outward from each tip.
        canvas.drawLine(-ANGLE, 0, -ANGLE - 3 * arrowLength, 0, thinLinePaint);

        if (arrowRight == null) {
            arrowRight = new Path();
            arrowRight.moveTo(ANGLE, 0);
            arrowRight.lineTo(ANGLE + arrowLength, -arrowWidth * 0.5f);
            arrowRight.quadTo(ANGLE + arrowLength * 0.75f,
                    0f, ANGLE + arrowLength, arrowWidth * 0.5f);
            arrowRight.close();
        }
        canvas.drawLine(ANGLE, -shortDialLineLength, ANGLE, shortDialLineLength, thinLinePaint);
        canvas.drawPath(arrowRight, thinLinePaint);
        canvas.drawLine(ANGLE, 0, ANGLE + 3 * arrowLength, 0, thinLinePaint);

        canvas.restore();
    }

    private void drawPrecisionText(Canvas canvas) {
        // Nothing is drawn while the precision text is null or empty.
        if (mPrecisionText == null || mPrecisionText.length() <= 0) {
            return;
        }
        canvas.save();
        // The text baseline sits half a radius below the centre, under the precision marker.
        canvas.translate(mCenter.x, mCenter.y + dialRadius * 0.5f);

        canvas.drawText(mPrecisionText, 0f, 0f, precisionTextPaint);

        canvas.restore();
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        // Redraws only when the type actually changes.
        if (mDeviceType != deviceType) {
            mDeviceType = deviceType;
            invalidate();
        }
    }

    public void setPrecision(double precision) {
        if (mPrecision == precision) return;
        mPrecision = precision;
    }

    /**
     * Configures the precision text to be displayed on screen
     *
     * @param text precision text
     */
    public void setPrecisionText(String text) {
        // A null field is replaced by an empty string so equals can be called. Passing null still
        // stores null and redraws, and drawPrecisionText skips null.
        if (mPrecisionText == null) {
            mPrecisionText = new String();
        }
        if (!mPrecisionText.equals(text)) {
            mPrecisionText = text;
            invalidate();
        }
    }

    /**
     * Sets the detector value and rotates the needle accordingly, scaled by the
     * precision shown in the precision text.
     *
     * @param value detector value
     */
    public void setDetectorValue(double value) {
        // This is an exact double comparison. A repeated value returns before any work, so a later
        // change of the precision text or the factor does not move the needle until a different
        // value arrives.
        if (value == mDetector) {
            return;
        } else {
            mDetector = value;
        }
        // A null precision text is treated as empty, because contains() is called on it below.
        if (mPrecisionText == null) {
            mPrecisionText = "";
        }
        // Metric example: with the factor 1 and text containing "0.01 ", the value 0.25 becomes 25
        // units, or 90 degrees. Non-metric example: with text containing "10 ", the value 25
        // becomes 2.5 units, or 9 degrees.
        double rotationValue = value * mUnitMultiplicationFactor;
        double temporaryMultiplier = 1.0;
        // Comma forms cover locales that use a decimal comma. Each pattern needs a space after the
        // number, so only the displayed step size matches.
        if (ValueFormatter.DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            if (mPrecisionText.contains("10 "))
                rotationValue /= 10.0;
            else if (mPrecisionText.contains("0.1 ")
                    || mPrecisionText.contains("0,1 "))
                temporaryMultiplier = 10.0;
        } else {
            if (mPrecisionText.contains("0.1 ")
                    || mPrecisionText.contains("0,1 "))
                temporaryMultiplier = 10.0;
            else if (mPrecisionText.contains("0.01 ")
                    || mPrecisionText.contains("0,01 "))
                temporaryMultiplier = 100.0;
            else if (mPrecisionText.contains("0.001 ")
                    || mPrecisionText.contains("0,001 "))
                temporaryMultiplier = 1000.0;
        }
        // The multiplier stays 1.0 when no pattern matches, leaving the value only scaled by the
        // unit factor.
        rotationValue *= temporaryMultiplier;
        float rotation = (float) (mUnitDegrees * rotationValue);
        // Invalidates only when the angle changes.
        if (rotation != mRotation) {
            mRotation = rotation;
            invalidate();
        }
    }

    public void setUnitMultiplicationFactor(double multiplier) {
        // Only the stored factor changes here; mRotation takes it into account at the next
        // setDetectorValue call with a new value.
        if (mUnitMultiplicationFactor == multiplier) return;
        mUnitMultiplicationFactor = multiplier;
        invalidate();
    }

    /**
     * A fade-out starts only from a fully opaque needle. Any running fade thread is interrupted
     * and joined before a new one starts, so only one thread changes alpha at a time, and the
     * caller waits until the old thread ends.
     */
    public void fadeOutNeedle() {
        if (alpha < 255) return;
        if (fadeThread != null) {
            if (fadeThread.isAlive())
                fadeThread.interrupt();
        }
        try {
            if (fadeThread != null) {
                fadeThread.join();
            }

            fadeThread = new Thread(mFadeOutRunnable);

            fadeThread.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once if the needle is already opaque; otherwise it also reverses a fade-out that
     * is still running.
     */
    public void fadeInNeedle() {
        if (alpha == 255) return;
        if (fadeThread != null) {
            if (fadeThread.isAlive())
                fadeThread.interrupt();
        }
        try {
            if (fadeThread != null) {
                fadeThread.join();
            }
            fadeThread = new Thread(mFadeInRunnable);

            fadeThread.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises alpha by 1 every 5 ms up to 255, so a full fade-in from 55 takes 200 steps, about one
     * second.
     */
    private Runnable mFadeInRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (alpha < 255) {
                    alpha++;
                    // Setting the interrupt flag at the target makes the next sleep throw at once,
                    // ending the loop without a final 5 ms wait.
                    if (alpha == 255)
                        Thread.currentThread().interrupt();
                    // invalidate is posted so the redraw runs on the UI thread rather than on this
                    // worker thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status after sleep cleared it, then lets the thread end.
                Thread.currentThread().interrupt();
            }
        }
    };

    /**
     * Lowers alpha by 1 every 5 ms down to 55, so the needle stays faintly visible rather than
     * vanishing.
     */
    private Runnable mFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (alpha > 55) {
                    alpha--;
                    if (alpha == 55)
                        Thread.currentThread().interrupt();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

}
