/*
 * Feeds a grid of help tiles, each drawn by a GridHelpView from the resource ids its HelpItem
 * supplies. The item's own type value is reported to the list as its view type, so the framework
 * only recycles tiles between items of the same type. Items of the filler type still take a grid
 * cell but are hidden.
 */
package com.soltador.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.soltador.common.view.GridHelpView;

public class HelpAdapter extends ArrayAdapter<HelpItem> {

    private static final int ITEM_TYPES = 6;

    private static final int ITEM_TYPE_FILLER = 3;

    public HelpAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getItemViewType(int position) {
        // The framework needs view types in the range 0 to getViewTypeCount() minus 1, so every
        // HelpItem.getType() must return 0 to 5.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPES;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            // Any recycled view is assumed to be a GridHelpView, because this method is the only
            // place that creates rows.
            v = new GridHelpView(getContext());
        }

        HelpItem item = getItem(position);
        if (item != null) {
            if (ITEM_TYPE_FILLER == item.getType()) {
                // INVISIBLE rather than GONE keeps the filler's cell in the grid, so the tiles
                // around it stay in place.
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                GridHelpView helpView = (GridHelpView) v;
                helpView.setImageResource(item.getIconResource());
                helpView.setOverlayImageResource(item.getOverlayResource());
                helpView.setHeader(item.getHeaderTextResource());
                helpView.setTitle(item.getTitleResource());
            }
        }

        return v;
    }
}
