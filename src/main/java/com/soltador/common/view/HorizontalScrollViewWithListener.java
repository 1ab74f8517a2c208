/*
 * A horizontal scroll view that reports each scroll position change to one optional listener, set
 * through setHorizontalScrollViewListener; passing null stops the reports.
 */
package com.soltador.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewWithListener extends HorizontalScrollView {

    private HorizontalScrollViewListener mHorizontalScrollViewListener;

    public interface HorizontalScrollViewListener {
        void onScrollChanged(int l, int t, int oldX, int oldY);
    }

    public void setHorizontalScrollViewListener(HorizontalScrollViewListener horizontalScrollViewListener) {
        mHorizontalScrollViewListener = horizontalScrollViewListener;
    }

    public HorizontalScrollViewWithListener(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The parent's handling runs first, then the listener receives the new x and y followed by
        // the old ones; with no listener set, only the parent's handling happens.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mHorizontalScrollViewListener != null) {
            mHorizontalScrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
