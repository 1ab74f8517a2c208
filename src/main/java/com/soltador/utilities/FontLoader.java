/*
 * Loads three typefaces from the app assets on first request and hands them out by index, plus a
 * helper that finds a direct child TextView by its text.
 */
package com.soltador.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontLoader {
    public static final int SKF_CHEVIN_DEMI_BOLD = 0;
    public static final int SKF_CHEVIN_MEDIUM = 1;
    public static final int SKF_CHEVIN_LIGHT = 2;

    private static final int NUM_OF_FONTS = 3;

    private static boolean fontsLoaded = false;

    private static final Typeface[] fonts = new Typeface[NUM_OF_FONTS];

    /**
     * Order must match the index constants above, since getTypeface reads fonts by the same index.
     */
    private static final String[] fontPath = {
            "SKFChevinDemiBold.ttf",
            "SKFChevinMedium.ttf",
            "SKFChevinLight.ttf",
    };

    /**
     * resId is an array index; a value outside the three constants throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Typeface getTypeface(Context context, int resId) {
        if (!fontsLoaded) {
            loadFonts(context);
        }
        return fonts[resId];
    }

    private static void loadFonts(Context context) {
        for (int ix = 0; ix < NUM_OF_FONTS; ++ix) {
            fonts[ix] = Typeface.createFromAsset(context.getAssets(), fontPath[ix]);
        }
        // Set only after the loop, so a failed load leaves it false and the next call retries.
        fontsLoaded = true;
    }

    public static TextView getTextViewBasedOnText(CharSequence searchedText, ViewGroup parentView) {
        if (TextUtils.isEmpty(searchedText))
            return null;

        // Only direct children are searched; the first matching TextView is returned.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View curView = parentView.getChildAt(i);
            if (curView != null && curView instanceof TextView) {
                TextView curTextView = (TextView) curView;
                if (searchedText.equals(curTextView.getText())) {
                    return curTextView;
                }
            }
        }
        return null;
    }
}
