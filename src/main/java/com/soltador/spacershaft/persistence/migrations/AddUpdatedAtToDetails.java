/*
 * Supplies the SQL for one schema step on spacer_details: upgrade returns an ALTER TABLE adding an
 * updated_at INTEGER column, and downgrade returns the matching DROP COLUMN. Neither method runs
 * the statement itself.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

/**
 * This class implements a DB migration to add updated_at column to the details table.
 */

public class AddUpdatedAtToDetails extends DbMigration
{
    private static final String TAG = AddUpdatedAtToDetails.class.getSimpleName();

    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d (TAG, "upgrade()");
        // There is no DEFAULT clause, so rows that already exist hold NULL in updated_at after the
        // upgrade.
        return "ALTER TABLE spacer_details\n" +
                "ADD COLUMN updated_at INTEGER";
    }
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d (TAG, "downgrade()");
        return "ALTER TABLE spacer_details\n" +
                "DROP COLUMN updated_at;";
    }
}
