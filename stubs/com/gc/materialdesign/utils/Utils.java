/*
 * Stand-in for com.gc.materialdesign.utils.Utils (navasmdc MaterialDesign), which no registry serves
 * here: dpToPx only.
 */
package com.gc.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {

    private Utils() {
    }

    /** Converts density-independent pixels to whole pixels of the given resources' display. */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
