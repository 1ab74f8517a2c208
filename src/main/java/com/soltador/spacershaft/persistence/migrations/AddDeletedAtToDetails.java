/*
 * Supplies the SQL that adds and drops an INTEGER deleted_at column on spacer_details.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddDeletedAtToDetails extends DbMigration {
    private static final String TAG = AddDeletedAtToDetails.class.getSimpleName();

    /**
     * Returns the statement without running it and ignores its arguments. With no default, every
     * existing details row starts with NULL in deleted_at.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE spacer_details\n" +
                "ADD COLUMN deleted_at INTEGER";
    }

    /**
     * Drops the column that upgrade adds, on the same table.
     */
    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        return "ALTER TABLE spacer_details\n" +
                "DROP COLUMN deleted_at;";
    }
}
