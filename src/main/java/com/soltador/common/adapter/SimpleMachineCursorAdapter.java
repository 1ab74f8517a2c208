package com.soltador.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

/**
 * A specialized SimpleCursorAdapter for SimpleMachine data.
 */
public class SimpleMachineCursorAdapter extends SimpleCursorAdapter {

    public SimpleMachineCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Iterates through the cursor to check if the machineId value is
     * already present, ignoring case and surrounding whitespace.
     *
     * @param machineId The machine id to check for presence.
     * @return The result from the test.
     */
    public boolean isItemPresent(String machineId) {
        // Null or empty ids are never reported as present.
        if (TextUtils.isEmpty(machineId)) {
            return false;
        }

        Cursor cursor = getCursor();

        if (cursor == null) {
            return false;
        } else {
            // Moves the shared cursor; its position is left on the match or past the last row.
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("machineid");

                    // Trims and lowercases both sides, so " AB1 " matches "ab1". A null value in
                    // the column would throw here.
                    if (columnIndex > -1 && cursor.getString(columnIndex).trim().toLowerCase().equals(machineId.trim().toLowerCase())) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        }

        return false;
    }

}
