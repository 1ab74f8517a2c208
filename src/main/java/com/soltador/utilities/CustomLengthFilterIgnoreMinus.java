/*
 * Caps an edit field at a set number of characters, where a leading minus sign does not count
 * toward the cap.
 */
package com.soltador.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public class CustomLengthFilterIgnoreMinus implements InputFilter {

    private static final String TAG = CustomLengthFilterIgnoreMinus.class.getSimpleName();

    private final int mMax;

    public CustomLengthFilterIgnoreMinus(int max) {
        mMax = max;
    }

    public CustomLengthFilterIgnoreMinus(String max) {
        this(Integer.parseInt(max));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Built only to check whether the resulting text would start with a minus sign.
        StringBuilder stringBuilder = new StringBuilder(dest.toString());
        stringBuilder.insert(dstart, source.toString());

        int max;
        // Get the max using length of string. If contain "minus sign" then increase max by one.
        if (stringBuilder.toString().startsWith("-")) {
            max = mMax + 1;
            // Room left is the cap minus the dest characters kept outside the replaced range; cap
            // 4, dest "-123", typing "4" gives 5 - 4 = 1, so it is accepted.
            max -= dest.length() - (dend - dstart);
        } else {
            max = mMax - (dest.length() - (dend - dstart));
        }

        if (max <= 0) {
            return "";
        }
        if (max >= end - start) {
            return null; // keep original
        } else {
            int keep = max;
            // do not split a surrogate pair
            if (Character.isHighSurrogate(source.charAt(start + keep - 1))
                    && keep-- == 1) {
                return "";
            }
            return source.subSequence(start, start + keep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
