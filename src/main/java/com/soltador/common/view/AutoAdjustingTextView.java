/*
 * Keeps single-line text within the view's width by choosing a font size between 4sp and 10sp.
 * Text changes, two-argument typeface changes and size changes each call adjustTextSize. It
 * measures the text on a copy of the view's paint, starting at the maximum and shrinking one pixel
 * at a time until the text fits or reaches the minimum, then applies the result in pixels.
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoAdjustingTextView extends AppCompatTextView {

    private static final String TAG = AutoAdjustingTextView.class.getSimpleName();

    /**
     * Pixel bounds, converted once in init from the sp constants using the display metrics.
     */
    private float maxTextSize;
    private float minTextSize;

    private static final float MAX_TEXT_SIZE = 10;
    private static final float MIN_TEXT_SIZE = 4;


    public AutoAdjustingTextView(Context context) {
        super(context);
        init(context);
    }

    public AutoAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setMaxLines(1);

        maxTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE, getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
        setMovementMethod(null);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize(text.toString());
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // Glyph widths depend on the typeface; the one-argument overload does not re-fit.
        adjustTextSize(getText().toString());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextSize(getText().toString());
    }


    private void adjustTextSize(String text) {
        if (text.length() <= 0) {
            return;
        }

        // A copy is measured so trial sizes never touch the view's own paint.
        Paint paint = new Paint(getPaint());
        paint.setTextSize(maxTextSize);
        float size = paint.measureText(text);
        float textSize = paint.getTextSize();
        // Before layout the width is 0 and nothing happens; onSizeChanged re-fits once the view is
        // measured.
        int viewWidth = getWidth() - getCompoundPaddingStart() - getCompoundPaddingEnd();
        if (viewWidth <= 0) {
            return;
        }

        // shrink the text until it fits the available width, but not below the minimum size
        while(size > viewWidth)
        {
            // The size steps down 1px per pass; below the minimum it is clamped and the loop stops
            // even if the text still overflows.
            textSize--;
            paint.setTextSize(textSize);
            size = paint.measureText(text);
            if (textSize < minTextSize) {
                textSize = minTextSize;
                break;
            }
        }

        // textSize is already in pixels, so it is applied as COMPLEX_UNIT_PX rather than being
        // scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize > maxTextSize ? maxTextSize : textSize);
    }

}
