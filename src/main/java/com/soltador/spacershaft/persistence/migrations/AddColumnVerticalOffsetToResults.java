/*
 * Supplies the SQL that adds and removes a nullable FLOAT verticaloffset column on spacer_result.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnVerticalOffsetToResults extends DbMigration {
    private static final String TAG = AddColumnVerticalOffsetToResults.class.getSimpleName();

    /**
     * Returns the statement for the caller to execute and ignores its arguments. No default is
     * given, so existing rows read NULL in verticaloffset.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE spacer_result " +
                "ADD COLUMN verticaloffset FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        // The statement names only the column after DROP COLUMN.
        return "ALTER TABLE spacer_result " +
                "DROP COLUMN verticaloffset;\n";
    }
}
