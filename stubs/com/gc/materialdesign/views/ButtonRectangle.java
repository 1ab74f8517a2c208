/*
 * Stand-in for com.gc.materialdesign.views.ButtonRectangle (navasmdc MaterialDesign), which no
 * registry serves here: a filled rectangular button (blue, darker when pressed, grey when
 * disabled) with a white caption. It is a RelativeLayout, so it takes children, and its
 * constructor calls setAttributes (see Button).
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ColorStateList textColors() {
        return new ColorStateList(STATES, new int[] { Color.rgb(224, 224, 224), Color.WHITE, Color.WHITE });
    }

    @Override
    Drawable defaultBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        background.setColor(new ColorStateList(STATES,
                new int[] { Color.rgb(158, 158, 158), Color.rgb(0, 60, 130), Color.rgb(0, 95, 190) }));
        return background;
    }
}
