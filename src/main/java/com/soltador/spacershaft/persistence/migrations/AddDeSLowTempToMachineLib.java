/*
 * Supplies the SQL that adds and drops a FLOAT des_low_temperature column on the machines table.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddDeSLowTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = AddDeSLowTempToMachineLib.class.getSimpleName();

    /**
     * Ends the statement in DEFAULT 293.0, built with Double.toString, so earlier machine rows
     * receive 293.0 instead of NULL. The arguments are not read.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE machines\n" +
                "ADD COLUMN des_low_temperature FLOAT DEFAULT " +
                Double.toString(293.0);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        return "ALTER TABLE machines\n" +
                "DROP COLUMN des_low_temperature;";
    }
}
