/*
 * Stand-in for com.gc.materialdesign.views.ButtonFlat (navasmdc MaterialDesign), which no registry
 * serves here: a flat button, a blue caption on no background (light grey when pressed, a grey
 * caption when disabled). It is a RelativeLayout holding its TextView, not a TextView itself
 * (see Button).
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ColorStateList textColors() {
        return new ColorStateList(STATES, new int[] { Color.rgb(158, 158, 158), Color.rgb(0, 60, 130), Color.rgb(0, 95, 190) });
    }

    @Override
    Drawable defaultBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(new ColorStateList(STATES,
                new int[] { Color.TRANSPARENT, Color.rgb(220, 220, 220), Color.TRANSPARENT }));
        return background;
    }
}
