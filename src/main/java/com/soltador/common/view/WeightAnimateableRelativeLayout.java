package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A pane of a horizontal LinearLayout whose layout weight is a property, so an ObjectAnimator on
 * "weight" can resize the panes (the library's list and content panes).
 */
public class WeightAnimateableRelativeLayout extends RelativeLayout {

    public WeightAnimateableRelativeLayout(Context context) {
        super(context);
    }

    public WeightAnimateableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        ((LinearLayout.LayoutParams) getLayoutParams()).weight = weight;
        requestLayout();
    }
}
