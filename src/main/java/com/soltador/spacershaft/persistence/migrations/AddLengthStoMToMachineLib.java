/*
 * Supplies the SQL that adds and drops a FLOAT lengthStoM column on the machines table, and shares
 * its base class with the temperature migrations.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddLengthStoMToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = AddLengthStoMToMachineLib.class.getSimpleName();

    /**
     * No DEFAULT is given, so existing rows read NULL. The space after FLOAT leaves the statement
     * unchanged, and the arguments are not read.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE machines\n" +
                "ADD COLUMN lengthStoM FLOAT ";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        return "ALTER TABLE machines\n" +
                "DROP COLUMN lengthStoM;";
    }
}
