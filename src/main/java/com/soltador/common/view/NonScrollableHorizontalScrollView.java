/*
 * A horizontal scroll view whose onTouchEvent returns false without calling the parent's version,
 * which performs drag scrolling. The user therefore cannot scroll it by touch, while scroll calls
 * made from code still work through the inherited methods.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NonScrollableHorizontalScrollView extends HorizontalScrollView {

    /*
     * To block all scrolling.
     */
    public NonScrollableHorizontalScrollView(Context context) {
        super(context);
    }

    /*
     * To block all scrolling.
     */
    public NonScrollableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * To block all scrolling.
     */
    public NonScrollableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
                // Do absolutely nothing
        return false;
    }
}
