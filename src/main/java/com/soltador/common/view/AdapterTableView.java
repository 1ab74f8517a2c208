/*
 * Lays out an ArrayAdapter's item views as a grid of TableRows, photosPerRow per row. setAdapter
 * registers a data-set observer. On each change the observer places item i at row i /
 * photosPerRow, column i % photosPerRow, passing the view already in that cell as convertView,
 * then removes cells past the new item count.
 */
package com.soltador.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.soltador.utilities.Log;

public class AdapterTableView<T> extends TableLayout {

    private static final String TAG = AdapterTableView.class.getSimpleName();

    private int maxPhotos = 4;
    private int photosPerRow = 2;

    private ArrayAdapter<T> adapter;

    public AdapterTableView(Context context) {
        super(context);
    }

    public AdapterTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is laid out here; cells appear only when the adapter reports a change.
     */
    public void setAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    public ArrayAdapter<T> getAdapter() {
        return adapter;
    }

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            Log.e(TAG, "onChanged()");

            for (int i = 0; i < adapter.getCount(); i++) {
                // Example with two per row: item 5 lands in row 2, column 1.
                int col = i % photosPerRow;
                int row = i / photosPerRow;
                TableRow tr = getTableRow(row);
                // If the adapter returns the reused view, its parent is already tr and it stays in
                // place.
                View view = adapter.getView(i, getPhotoItem(row, col), tr);
                // A view attached to another row is detached first, since a view can have only one
                // parent.
                if (view.getParent() == null) {
                    tr.addView(view, col);
                } else if (view.getParent() != null && view.getParent() != tr) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    tr.addView(view, col);
                }
            }

            // remove views left over beyond the adapter's item count
            for (int i = getCurrentItems() - 1; i > adapter.getCount() - 1; i--) {
                // Counting down removes each row's tail first; e.g. with 7 cells, 4 items and two
                // per row, cells 6, 5 and 4 go, at row 3 column 0, row 2 column 1 and row 2 column
                // 0.
                int col = i % photosPerRow;
                int row = i / photosPerRow;
                TableRow tr = (TableRow) getChildAt(row);
                tr.removeViewAt(col);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            Log.e(TAG, "onInvalidated()");
        }
    };

    private int getCurrentItems() {
        int count = getChildCount();
        int items = 0;
        for (int i = 0; i < count; i++) {
            TableRow row = (TableRow) getChildAt(i);
            items += row.getChildCount();
        }
        return items;
    }

    /**
     * Rows are requested in ascending order, so a missing row is always inserted at the current
     * end.
     */
    private TableRow getTableRow(int row) {
        TableRow tr = (TableRow) getChildAt(row);
        if (tr == null) {
            tr = new TableRow(getContext());
            addView(tr, row);
        }
        return tr;
    }

    private View getPhotoItem(int row, int col) {
        TableRow tableRow = (TableRow) getChildAt(row);
        return tableRow.getChildAt(col);
    }

    public int getPhotosPerRow() {
        return photosPerRow;
    }

    public void setPhotosPerRow(int photosPerRow) {
        this.photosPerRow = photosPerRow;
    }

    public int getMaxPhotos() {
        return maxPhotos;
    }

    public void setMaxPhotos(int maxPhotos) {
        this.maxPhotos = maxPhotos;
    }
}
