/*
 * Supplies the SQL that adds and drops a FLOAT ndem_high_temperature column on the machines table.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddNdeMHighTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = AddNdeMHighTempToMachineLib.class.getSimpleName();

    /**
     * Builds the statement for the caller to run. Double.toString(293.0) gives DEFAULT 293.0, so
     * existing machine rows get that value rather than NULL.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE machines\n" +
                "ADD COLUMN ndem_high_temperature FLOAT DEFAULT " +
                Double.toString(293.0);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        return "ALTER TABLE machines\n" +
                "DROP COLUMN ndem_high_temperature;";
    }
}
