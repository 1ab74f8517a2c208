/*
 * Accepts an edit only if the whole resulting text parses as a number between two bounds.
 */
package com.soltador.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public class CustomToleranceFilter implements InputFilter {

    private static final String TAG = CustomToleranceFilter.class.getSimpleName();

    private final float mMin;
    private final float mMax;

    public CustomToleranceFilter(float min, float max) {
        mMin = min;
        mMax = max;
    }

    /**
     * The strings are read with Integer.parseInt, so "2.5" throws NumberFormatException.
     */
    public CustomToleranceFilter(String minStr, String maxStr) {
        this(Integer.parseInt(minStr), Integer.parseInt(maxStr));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // inserts the new text into the current text and checks the result
        if (start == 0 && end == 0) {
            return "";
        }
        try {
            StringBuilder stringBuilder = new StringBuilder(dest.toString());
            stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());
            // Commas become dots and the (char) 8722 character becomes '-', so either form parses.
            String value = stringBuilder.toString().replace(",", ".").replace((char) 8722, '-');
            // A lone minus is let through so a negative number can be started.
            if(value.equals("-")){
                return value;
            }
            float minf = Float.parseFloat(value);
            if (isInRange(mMin, mMax, minf)) {
                return null; //in range. allow
            }
        } catch (NumberFormatException nfe) {
            Log.e(TAG, nfe.getMessage());
        }
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // Bounds are inclusive when max is at least min; given reversed, such as 10 and 0, the
        // value must lie strictly between them.
        return b >= a ? c >= a && c <= b : c > b && c < a;
    }
}
