/*
 * Array adapter that shows each MeasuringUnit as one line of text. The line holds its name, or a
 * localized unknown-unit string when it has none, followed by " - " and the serial number when it
 * has one. Rows are inflated from the layout passed in, and their font is set only when a row is
 * first inflated. A single StringBuilder is reused for every row.
 */
package com.soltador.common.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.FontLoader;

public class SelectDeviceAdapter extends ArrayAdapter<MeasuringUnit> {

    private int mItemResourceFile;
    private final String mUnknownDeviceName;
    private final Typeface mTypeface;

    /**
     * Reused across getView calls instead of building a new string buffer per row. The capacity
     * hint of 22 characters only sizes the buffer up front; longer text still fits because the
     * builder grows.
     */
    private StringBuilder sb;

    private static final int ESTIMATED_MAX_STRING_SIZE = 22;

    public SelectDeviceAdapter(Context context, int resourceFile) {
        super(context, resourceFile);

        sb = new StringBuilder(ESTIMATED_MAX_STRING_SIZE);

        mItemResourceFile = resourceFile;

        mUnknownDeviceName = context.getResources().getString(
                R.string.unknown_unit_name);

        mTypeface = FontLoader.getTypeface(context, 0);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // The typeface is applied only to newly inflated rows. A recycled convertView keeps the
        // font it was given then.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(mItemResourceFile, null);

            TextView deviceName = (TextView) v
                    .findViewById(R.id.device_name_and_serial_no);
            deviceName.setTypeface(mTypeface);
        }

        MeasuringUnit item = getItem(position);

        // Resets the shared builder so no text from the previous row remains.
        sb.setLength(0);

        // For example, a unit named "Unit A" with serial "123" shows "Unit A - 123". A unit with
        // no name but with that serial shows the unknown-unit string followed by " - 123".
        if (!item.hasName()) {
            sb.append(mUnknownDeviceName);
        } else {
            sb.append(item.getName());
        }
        if (item.hasSerialNo()) {
            sb.append(" - ");
            sb.append(item.getSerialNo());
        }

        if (item != null) {
            TextView deviceName = (TextView) v
                    .findViewById(R.id.device_name_and_serial_no);

            deviceName
                    .setText(sb.toString());
        }

        return v;
    }

}
