/*
 * A row cell that shows a value text on the left and a pass or fail mark on the right. init builds
 * both text views in code and copies android:text into the value view. When attributes are given,
 * it also applies a text size and colour from the ResultTableItemView styleable to both views.
 * setValue with a tolerance flag writes the value and sets the mark to a green check or a red
 * cross, while the one-argument setValue changes only the value and leaves the mark as it was.
 */
package com.soltador.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.common.R;

public class ResultTableItemView extends RelativeLayout {

    private static final String TAG = ResultTableItemView.class.getSimpleName();

    private static final String OK = "✓";
    private static final String FAIL = "✗";

    private static final float MARGIN_RIGHT_DP = 5.0f;

    private TextView mValue;
    private TextView mInsideTolerance;

    public ResultTableItemView(Context context) {
        super(context);
        init(context, null);
    }

    public ResultTableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ResultTableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    
    public void init(Context context, AttributeSet attrs){

        final TypedArray valueAttrs = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});

        CharSequence value = valueAttrs.getText(0);

        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.addRule(ALIGN_PARENT_LEFT);
        mValue = new TextView(context);
        mValue.setText(value);
        addView(mValue, valueParams);

        RelativeLayout.LayoutParams insideToleranceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        insideToleranceParams.addRule(ALIGN_PARENT_RIGHT);
        // Converts 5 dp to pixels; at a density of 2.0 the right margin is 10 px.
        insideToleranceParams.rightMargin = (int) (getResources().getDisplayMetrics().density * MARGIN_RIGHT_DP);
        mInsideTolerance = new TextView(context);
        addView(mInsideTolerance, insideToleranceParams);

        // The size and colour block is skipped for the one-argument constructor, which passes null
        // attrs, so those views keep the TextView defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResultTableItemView, 0, 0);
            float mTextSize = 0;
            ColorStateList mTextColor = null;
            try {
                // Only a size written with the sp suffix is parsed: for example, "18sp" becomes
                // 18. Any other value, or none, keeps 14, which setTextSize applies in sp units.
                mTextSize = 14;
                String textSize = a.getString(R.styleable.ResultTableItemView_android_textSize);
                if (!TextUtils.isEmpty(textSize) && textSize.endsWith("sp")) {
                    textSize = textSize.substring(0, textSize.length() - 2);
                    mTextSize = Float.parseFloat(textSize);
                }


                mTextColor = a.getColorStateList(R.styleable.ResultTableItemView_android_textColor);

            } finally {
                a.recycle();
            }
            mValue.setTextSize(mTextSize);
            mInsideTolerance.setTextSize(mTextSize);
            // A missing textColor leaves both views with their default colours.
            if (mTextColor != null) {
                mValue.setTextColor(mTextColor);
                mInsideTolerance.setTextColor(mTextColor);
            }
        }
    }
    
    public void setValue(String value, boolean isInsideTolerance) {
        mValue.setText(value);

        // Each call resets both the mark and its colour, so a reused cell shows only the latest
        // result.
        if (isInsideTolerance) {
            mInsideTolerance.setTextColor(getResources().getColor(R.color.green_mid));
            mInsideTolerance.setText(OK);
        } else {
            mInsideTolerance.setTextColor(getResources().getColor(R.color.red));
            mInsideTolerance.setText(FAIL);
        }
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public void setTypeface(Typeface typeface){
        mValue.setTypeface(typeface);
    }
}
