package com.soltador.common.helper;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

/**
 * Sizes list popups to fit their widest item.
 */
public class ListPopupWindowHelper {

    /**
     * Measures the width of the largest child.
     *
     * @return the measured width
     */
    public static int measureContentWidth(Context context, ArrayAdapter adapter) {

        // Views which cause re-layouts when measured (such as EditText)
        // should be measured with a MeasureSpec of UNSPECIFIED, as they
        // do not handle exact or at-most measurements.
        int                 specUnspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View                itemView = null;
        int                 itemType = 0;
        FrameLayout         tempParent = null;
        int                 maxWidth = 0;

        // One view is recycled per view type; a change in type drops it so the adapter inflates a
        // matching one.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // A single temporary parent is created lazily, and only if the adapter has items; it
            // lets item layouts resolve their layout params.
            if (tempParent == null) {
                tempParent = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, tempParent);
            // Measured unconstrained, so the width is each item's natural width.
            itemView.measure(specUnspecified, specUnspecified);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        // Returns 0 for an empty adapter. Padding of the popup itself is not included.
        return maxWidth;
    }
}
