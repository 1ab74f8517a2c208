/*
 * Input filter that refuses edits leaving more than a set number of characters after the decimal
 * separator. It rebuilds the text the edit would produce and measures what follows the first '.',
 * or the first ',' when there is no '.'. It then passes the inserted text through or replaces it
 * with nothing.
 */
package com.soltador.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxFractionalDigits implements InputFilter {
    private int digits;
    public MaxFractionalDigits( int digits ) {
        this.digits = digits;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a pure deletion; null accepts the edit unchanged.
        if (start == 0 && end == 0)
            return null;
        // This is the text after the edit, built by replacing the range dstart..dend with
        // the source.
        String beforeInsertion = (new StringBuilder(dest.toString())).replace
                (dstart, dend, source.toString()).toString();
        if( beforeInsertion.contains(".") || beforeInsertion.contains(",") ) {
            int fractionalLength;
            if( beforeInsertion.contains(".") ) {
                fractionalLength = beforeInsertion.substring( beforeInsertion.indexOf(".") + 1 ).length();
            }
            else {
                fractionalLength = beforeInsertion.substring( beforeInsertion.indexOf(",") + 1 ).length();
            }
            // With digits 2, typing "1" after "3.14" gives "3.141", length 3, so "" drops the
            // keystroke; going from "3.1" to "3.14" is kept.
            if( fractionalLength < digits) {
                return source.subSequence(start, end);
            }
            else if (fractionalLength == digits) {
                return source.subSequence(start, end);
            }
            else {
                return "";
            }
        }
        // Text with no separator is not limited.
        return null;
    }
}
