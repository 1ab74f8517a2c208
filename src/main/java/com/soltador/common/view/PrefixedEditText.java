/*
 * An edit field that paints a fixed prefix string in front of the typed text by installing a
 * TagDrawable as its start compound drawable. setPrefix changes the drawable's text and installs
 * it again, so the field reserves the measured prefix width. onDraw records the baseline of the
 * first line before the parent draws. TagDrawable.draw then reads that value and the shared
 * mTextPaint to place the prefix on the same baseline as the text.
 */
package com.soltador.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.soltador.common.R;
import com.soltador.utilities.FontLoader;

public class PrefixedEditText extends AutoUnfocusableEditText {

    private static final String TAG = PrefixedEditText.class.getSimpleName();

    /**
     * Shared by the field and its TagDrawable: width measurement and drawing both use this paint,
     * so its size and typeface at each moment decide the prefix layout.
     */
    TextPaint mTextPaint = new TextPaint();
    float mFontHeight;
    int mLine0Baseline;
    TagDrawable left;
    Rect line0bounds = new Rect();

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        left = new TagDrawable();

        setCompoundDrawablesRelative(left, null, null, null);
    }

    public void setPrefix(String text){
        Log.d(TAG, "setPrefix: " + text);
        left.setText(text);
        // Installing the drawable again after setText has changed its bounds makes the field
        // recompute the space it leaves for it.
        setCompoundDrawablesRelative(left, null, null, null);
    }

    @Override
    public void onDraw(Canvas c) {
        // Must run before super.onDraw, which draws the compound drawables, so that
        // TagDrawable.draw sees the baseline of the current frame.
        mLine0Baseline = getLineBounds(0, line0bounds);
        super.onDraw(c);
    }


    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // Guards the case where setTypeface runs from the parent constructor before this class's
        // fields are initialised. The passed typeface only reaches the parent, while the prefix
        // paint gets FontLoader font 0 at size 50.
        if (mTextPaint != null) {
            mTextPaint.setTypeface(FontLoader.getTypeface(getContext(), 0));
            mTextPaint.setTextSize(50);
        }
        postInvalidate();
    }

    /**
     * Drawable that draws the prefix text at the start of the field.
     */
    public class TagDrawable extends Drawable {
        public String text = "";
        public float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        public void setText(String text) {
            this.text = text;
            // These bounds take the measured prefix width; draw positions itself from the clip
            // and the baseline.
            setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
            invalidateSelf();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 1;
        }

        @Override
        public int getIntrinsicHeight() {
            int result = (int) mFontHeight;
            return result;
        }

        @Override
        public int getIntrinsicWidth() {
            int result = (int) mTextPaint.measureText(text);
            return result;
        }

        @Override
        public void draw(Canvas c) {
            if (mTextPaint != null) {
                Log.d(TAG, "draw: mTextPaint not null ");
                final boolean isMobile = getResources().getBoolean(R.bool.isMobile);
                // The size is chosen on every draw from the isMobile boolean resource: 50 px on
                // mobile layouts and 30 px otherwise.
                if (isMobile) {
                    Log.d(TAG, "draw: isMobile");
                    mTextPaint.setTextSize(50);
                } else {
                    Log.d(TAG, "draw: isTablet");
                    mTextPaint.setTextSize(30);
                }
                mTextPaint.setTypeface(FontLoader.getTypeface(getContext(), 0));
            }
            Log.d(TAG, "draw: padding " + padding + " getIntrinsicWidth " + getIntrinsicWidth() + " getIntrinsicHeight() " + getIntrinsicHeight());
            c.drawText(text, 0, mLine0Baseline + c.getClipBounds().top, mTextPaint);

        }

    }
}
