/*
 * Sets a ListView's layout height so that all of its rows fit at once, by adding up row heights
 * and the dividers between them.
 */
package com.soltador.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Utility functions for the ListViews.
 */
public class ListUtil {

    /**
     * Sets the height of the given <code>lv</code> based on the child items.
     */
    public static void setListViewHeightBasedOnChildren(final ListView lv) {
        // Asks the adapter for each row view, passing the previous one back as the convert view,
        // measures it and adds its height; three 40 px rows with a 2 px divider give 120 + 2 * 2 =
        // 124.
        final ListAdapter adapter = lv.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        View cell = null;
        final int desiredWidth =
                View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < adapter.getCount(); i++) {
            cell = adapter.getView(i, cell, lv);

            if (i == 0) {
                cell.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            cell.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += cell.getMeasuredHeight();
        }

        final ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));
        lv.setLayoutParams(params);
    }

    /**
     * Sets the height of the given <code>listView</code> to its measured height times the item
     * count, plus the dividers.
     */
    public static void setListViewHeightDynamically(final ListView listView) {
        // The list is measured once and that height stands for each item, so 48 px, 5 items and a
        // 1 px divider give 240 + 4 = 244.
        final ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        totalHeight = listView.getMeasuredHeight() * adapter.getCount();
        totalHeight += (listView.getDividerHeight() * (adapter.getCount() - 1));
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
