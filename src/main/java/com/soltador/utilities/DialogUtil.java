package com.soltador.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {

    /**
     *
     * @param activity
     * @param alert
     *            this method fixes the width of a dialog.. depending on
     *            device's size .. the dialog's width changes.. to be consistent
     *            with all devices , this method fixes its width
     */
    public static void fixDialogWidth(Activity activity, AlertDialog alert) {

        // Target dialog width in dp, applied only on screens wider than this.
        final float dialogWidth = 500; //a constant
        // getting windows size..
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        // The screen width is compared in dp so the threshold means the same across different
        // densities.
        int width = (int) dpFromPx(displaymetrics.widthPixels, activity);
        // only if the width is biger than 500.. we will fix it..
        if (width > dialogWidth) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current attributes so that lp.height keeps the dialog's existing height
            // when setLayout is called.
            lp.copyFrom(alert.getWindow().getAttributes());
            // width
            lp.width = (int) pxFromDp(dialogWidth, activity);
            // apply width changes to dialog
            alert.getWindow().setLayout(lp.width, lp.height);
        }


    }

    // converting pixle to density .. needed for syncing dialog's width across
    // devices
    private static float dpFromPx(final float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    // converting density to pixels
    private static float pxFromDp(final float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

}
