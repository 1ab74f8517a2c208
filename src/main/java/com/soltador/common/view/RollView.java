/*
 * Draws a circular roll gauge: a filled triangular indicator that orbits the dial centre by the
 * current roll angle, with that angle printed as formatted text in the middle. onMeasure forces a
 * square, and onSizeChanged then derives the arrow length, dial radius, centre, text size, text
 * baseline offset and indicator path from the available area. draw paints the base view first,
 * then the indicator, then the text, all from that cached geometry. setRotation is the only input:
 * it stores the angle and requests a redraw when the change is large enough.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.soltador.common.R;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ValueFormatter;

public class RollView extends SkfCommonView {

    /**
     * ARROW_TIP_RADIUS is in dp and rounds the triangle's corners; RELATIVE_ARROW_LENGTH is a
     * percentage of half the available diameter.
     */
    private static class Setting {
        static final int ARROW_TIP_RADIUS = 3;
        static final int RELATIVE_ARROW_LENGTH = 30;
        static final int ROTATION_TEXT_SIZE = 18; //sp
        static final float MINIMUM_ROTATION_INVALIDATION = 0.01f; //deg
    }

    private static final String TAG = "DetectorDialView";

    private Paint rollTextPaint;
    private Paint indicatorPaint;
    private int mDialRadius;
    private Path mIndicatorPath;
    private int mArrowLength;
    private float mCurrentRotation = 0;
    private ValueFormatter mVf;

    /**
     * Vertical centre of the sample text's bounds relative to its baseline, usually negative,
     * subtracted from the centre y so the text sits vertically centred.
     */
    private int verticalTextOffset;

    public RollView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        mVf = ValueFormatter.getInstance(context);
        Resources resources = context.getResources();
        setupConstants(resources);
        mType = ViewType.CIRCULAR;

        TypedArray styles = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DetectorDialView, defStyle, 0);

        styles.recycle();

        //Setup the paint for indicator
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeJoin(Paint.Join.ROUND);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 3 dp radius is converted to pixels once here, so it does not scale with the view
        // size.
        indicatorPaint.setPathEffect(new CornerPathEffect(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Setting.ARROW_TIP_RADIUS, getResources().getDisplayMetrics())));
        indicatorPaint.setAntiAlias(true);

        if(!isInEditMode())
            indicatorPaint.setColor(resources.getColor(com.soltador.utilities.R.color.skf_blue));
        else
            indicatorPaint.setColor(Color.BLUE);
        indicatorPaint.setStrokeWidth(3);

        //Setup the paint for the text
        rollTextPaint = new Paint();
        rollTextPaint.setAntiAlias(true);
        if(!isInEditMode()) {
            rollTextPaint.setColor(resources.getColor(com.soltador.utilities.R.color.skf_blue));
            rollTextPaint.setTypeface(Typeface.create(FontLoader.getTypeface(context, 2), Typeface.NORMAL));
        }else
            rollTextPaint.setColor(Color.BLUE);
        // Starting size only; onSizeChanged replaces it with the size returned by
        // findMaximumTextSize.
        float roationTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Setting.ROTATION_TEXT_SIZE, resources.getDisplayMetrics());
        rollTextPaint.setTextSize(roationTextSize);
        rollTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int newWidth;
        int newHeight;

        newWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 0);
        newHeight = resolveSizeAndState(getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight(), heightMeasureSpec, 0);

        // Using the smaller resolved side keeps the view square; if one side resolves to 0, the
        // other side is used so the view does not collapse.
        int size = Math.min(newWidth, newHeight);

        if (size == 0)
            size = Math.max(newWidth, newHeight);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        int paddingHorisontal = getPaddingStart() + getPaddingEnd();
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int maxWidth = width - paddingHorisontal;
        int maxHeight = height - paddingVertical;

        int dialDiameter = Math.min(maxWidth, maxHeight);

        if (dialDiameter == 0) dialDiameter = Math.max(maxWidth, maxHeight);
        // The arrow takes 30% of the radius, and that margin is reserved on both sides of the
        // dial. For example, a 400x300 area with no padding gives a diameter of 300, an arrow
        // length of 45, a dial diameter of 210 and a radius of 105.
        mArrowLength = (int) (((float) dialDiameter * 0.5f) * (Setting.RELATIVE_ARROW_LENGTH * 0.01));
        dialDiameter -= mArrowLength * 2;
        mDialRadius = (int) ((float)dialDiameter * 0.5f);

        mSize.set(dialDiameter, dialDiameter);

        // The dial is offset by the space reserved for the arrow on each side
        int dialOffset = (int) ((float)(mArrowLength * 2) * 0.5f);
        // Continuing the example, the offset is 45, so the centre is (45 + 105, 45 + 105) = (150,
        // 150).
        mCenter.set(dialOffset + getPaddingStart() + mSize.x * 0.5f, dialOffset + getPaddingTop() + mSize.y * 0.5f);

        // Must run after mSize is set, because findMaximumTextSize measures against mSize.x.
        rollTextPaint.setTextSize(findMaximumTextSize());

        String roationSample = mVf.fromRollValue(180, true);
        Rect bounds = new Rect();
        rollTextPaint.getTextBounds(roationSample, 0, roationSample.length()-1, bounds);
        verticalTextOffset = bounds.centerY();

        createIndicatorPath();
    }

    /**
     * Counts down from 500 one step at a time until the widest sample, formatted at -360, fits the
     * dial width; the loop stops at a size of 1 if nothing fits.
     */
    private int findMaximumTextSize(){
        int textSize = 500;
        String maxRotationSample = mVf.fromRollValue(-360, true);
        Paint p = new Paint(rollTextPaint);
        p.setTextSize(textSize);
        float wantedTextWidth = p.measureText(maxRotationSample);
        float dialWidth = mSize.x - getPaddingStart() - getPaddingEnd();

        while(wantedTextWidth > dialWidth && textSize > 1){
            p.setTextSize(--textSize);
            wantedTextWidth = p.measureText(maxRotationSample);
        }
        return textSize;
    }

    private void createIndicatorPath(){
        // The half-base equals length × tan 30°, giving an equilateral triangle of height
        // mArrowLength; with a length of 45 the base is about 52 px. The tip is at the origin and
        // the base lies at y = -mArrowLength.
        float indicatorScaleFactor = 2*(float) (mArrowLength * (Math.sqrt(3) / 3f));
        float indicatorSize = 0.5f * indicatorScaleFactor;

        mIndicatorPath = new Path();
        mIndicatorPath.moveTo(0,0);

        mIndicatorPath.lineTo(-indicatorSize, -mArrowLength);
        mIndicatorPath.lineTo(indicatorSize, -mArrowLength);

        mIndicatorPath.close();
    }

    private void drawRollIndicator(Canvas canvas){
        canvas.save();
        canvas.translate(mCenter.x, mCenter.y);
        // Canvas rotation is clockwise for positive degrees, so negating it turns a positive roll
        // counterclockwise on screen. The following upward shift by the radius puts the tip on the
        // dial edge, pointing inward, with the base in the reserved margin.
        canvas.rotate(-mCurrentRotation);
        canvas.translate(0, -mDialRadius);
        canvas.drawPath(mIndicatorPath, indicatorPaint);
        canvas.restore();
    }

    private void drawRollText(Canvas canvas){
        Log.d(TAG, "drawRollText: ");
        canvas.save();
        String text = mVf.fromRollValue(mCurrentRotation, true);
        Log.d(TAG, "drawRollText: text " + text);
        Configuration configuration = getContext().getResources().getConfiguration();
        if(getResources().getBoolean(R.bool.isMobile)){
            Log.d(TAG, "drawRollText: isMObile");
            // The landscape phone branch draws at a fixed 30 px size and a fixed position, and
            // that size stays on the shared paint until onSizeChanged sets it again.
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                rollTextPaint.setTextSize(30f);
                canvas.drawText(text, 100, 100, rollTextPaint);
            }else {
                Log.d(TAG, "drawRollText: ismobile portrait");
                // The text paint is centre-aligned, so x = 0 after the translation centres the
                // text horizontally.
                canvas.translate(mCenter.x, mCenter.y - verticalTextOffset);
                canvas.drawText(text, 0, 0, rollTextPaint);
            }
        }else {
            Log.d(TAG, "drawRollText: is tablet");
            canvas.translate(mCenter.x, mCenter.y - verticalTextOffset);
            canvas.drawText(text, 0, 0, rollTextPaint);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // Indicator and text are drawn after super.draw, so they appear above whatever the base
        // view paints.
        super.draw(canvas);
        drawRollIndicator(canvas);
        drawRollText(canvas);
    }

    @Override
    public void setRotation(float newRotation){
        // super.setRotation is never called, so the view itself is not rotated; the angle only
        // drives the drawing.
        if (newRotation == mCurrentRotation)
            return;

        float difference = Math.abs(newRotation - mCurrentRotation);

        //Limit the invalidations if there is no significant change
        if (difference < Setting.MINIMUM_ROTATION_INVALIDATION)
            return;

        mCurrentRotation = newRotation;

        invalidate();
    }

    private void setupConstants(Resources resource){

    }
}
