package com.soltador.utilities;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits numeric input by its value range, by the number of integer digits, and by the number of
 * decimal digits.
 */
public class DigitsInputFilter implements InputFilter {

    private static final String DIGITS = "0123456789.,-";

    private final int mMaxIntegerDigitsLength;
    private final int mMaxDigitsAfterLength;
    private final double mMaxValue;
    private final double mMinValue;
    private final String DOT = ".";

    private IDigitsInputFilter mListener;
    private boolean mPendingClearInput;
    private int mDend;

    public DigitsInputFilter(int maxDigitsBefore, int maxDigitsAfter, double minValue, double maxValue) {
        mMaxIntegerDigitsLength = maxDigitsBefore;
        mMaxDigitsAfterLength = maxDigitsAfter;
        mMaxValue = maxValue;
        mMinValue = minValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // The listener sees every edit before any rule is applied, including edits that are then
        // rejected.
        if (mListener != null) {
            mListener.onDigitsFilter(source, start, end, dest, dstart, dend);
        }
        // A one-shot flag: the next edit after setPendingClearInput is dropped, and then the flag
        // resets.
        if (mPendingClearInput) {
            mPendingClearInput = false;
            return "";
        }

        mDend = dend;
        String inputText = getAllText(source, dest, dstart);
        String onlyDigitsString = getOnlyDigitsPart(inputText);

        // Empty text is accepted without checks, which includes a text the app sets.
        if (inputText.isEmpty()) {
            return null;
        }

        double value;
        try {
            // Minus signs are already removed, so this value is never negative, and the minimum
            // check compares against a non-negative number.
            value = Double.parseDouble(onlyDigitsString);
        } catch (NumberFormatException nfe) {
            // A first character that is not a number yet, such as a minus sign, is accepted.
            return dest.length() == 0 ? null : "";
        }

        CharSequence filterResult = checkMaxValueRule(value, onlyDigitsString);
        return filterResult;
    }

    private CharSequence checkMaxValueRule(double digitSequence, String onlyDigitsString) {


        // check if input value is bigger than max
        if (digitSequence > mMaxValue) {
            return "";
        }
        // check if input is smaller than min
        if (digitSequence < mMinValue) {
            return "";
        }


        // handle input
        CharSequence filterResult = handleInputRules(onlyDigitsString);

        return filterResult;
    }


    private CharSequence handleInputRules(String onlyDigitsString) {

        if (isDecimalDigit(onlyDigitsString)) {
            return checkRuleForDecimalDigits(onlyDigitsString);
        } else {
            return checkRuleForIntegerDigits(onlyDigitsString.length());
        }
    }

    private boolean isDecimalDigit(String onlyDigitsString) {
        return onlyDigitsString.contains(DOT);
    }

    private CharSequence checkRuleForDecimalDigits(String onlyDigitsString) {
        // the length of this part equals the number of digits after the dot
        String after = onlyDigitsString.substring(onlyDigitsString.indexOf(DOT), onlyDigitsString.length() - 1);
        if (after.length() > mMaxDigitsAfterLength) {
            return "";
        }

        return null;
    }

    private CharSequence checkRuleForIntegerDigits(int digitsBefore) {
        if (digitsBefore > mMaxIntegerDigitsLength) {
            return "";
        }
        return null;
    }

    private String getOnlyDigitsPart(String inputText) {

        // Keeps digits, dots, '?' and '!'; this drops minus signs and commas.
        String onlyDigitsText = inputText.replaceAll("[^0-9?!\\.]", "");

        return onlyDigitsText;
    }

    private String getAllText(CharSequence source, Spanned dest, int dstart) {
        String allText;
        if (!dest.toString().isEmpty()) {
            if (!source.toString().isEmpty()) {
                // insert text in cursor location
                allText = new StringBuilder(dest).replace(dstart, mDend, source.toString()).toString();
            } else {
                // delete
                allText = deleteCharAtIndex(dest, dstart);
            }
        } else {
            // first time start enter number; a text the app sets with setText comes with an empty
            // dest that is not the field's Editable, and is not checked
            allText = dest instanceof Editable ? source.toString() : "";
        }
        return allText;
    }

    private String deleteCharAtIndex(Spanned dest, int dstart) {
        StringBuilder builder = new StringBuilder(dest);
        builder.delete(dstart, mDend);
        return builder.toString();
    }


    public void setListener(IDigitsInputFilter listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        setListener(null);
    }

    public void setPendingClearInput() {
        mPendingClearInput = true;
    }

    public interface IDigitsInputFilter {
        void onDigitsFilter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend);
    }
}
