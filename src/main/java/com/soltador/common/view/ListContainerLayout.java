/*
 * A FrameLayout that only passes each of the three standard view constructors through to its
 * parent, so it lays out children exactly as FrameLayout does.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ListContainerLayout extends FrameLayout {

    private static int INFINITY = -9999;

    public ListContainerLayout(Context context) {
        super(context);
    }

    public ListContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
