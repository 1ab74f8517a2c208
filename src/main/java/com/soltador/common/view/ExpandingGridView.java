/*
 * Lets a GridView grow to the full height of all its rows when its layout height is WRAP_CONTENT.
 * It does this by swapping the parent's height spec for an AT_MOST spec before the normal GridView
 * measurement; any other height setting passes the parent's spec through unchanged.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class ExpandingGridView extends GridView {

    public ExpandingGridView(Context context) {
        super(context);
    }

    public ExpandingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed or match-parent height skips this branch and keeps the ordinary GridView
        // measurement.
        if (getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            // Calculate entire height by providing a very large height hint.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(-4, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
