package com.soltador.utilities;

import android.text.TextUtils;

/**
 * Float parsing that returns 0.0F instead of throwing, for null, empty or unparseable input.
 */
public class SafeConverter {
        /**
         * Converts any string representation of a floating-point number into float.
         * The method first replaces minus hyphen with traditional one, replaces all comma signs
         * by dot sign and removes all characters but numbers, dot and minus.
         * If an error occurs during input processing, it returns 0.0F as fallback number instead
         * of throwing NumberFormatException.
         * @param floatString
         * @return parsed float
         */
        public static float safeStringToFloat(String floatString) {
            float ret_val = 0.0F;
            if(floatString == null) {
                return ret_val;
            }
            // Unicode minus is mapped to ASCII '-' before the strip below, which would otherwise
            // remove it.
            floatString = floatString.replace('\u2212', '-');
            // Comma becomes the decimal point, so "1,5" parses as 1.5; a string holding both "."
            // and "," ends up with two dots and falls back to 0.
            floatString = floatString.replace(",", ".");
            // Drops everything but digits, '.' and '-'; for example "12.5 mm" becomes "12.5".
            floatString = floatString.replaceAll("[^\\d.-]", "");
            if (!TextUtils.isEmpty(floatString)) {
                try {
                    ret_val = Float.parseFloat(floatString);
                } catch (NumberFormatException e) {
                }
            }
            return ret_val;
        }
}
