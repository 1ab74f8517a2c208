/*
 * Supplies the SQL for one schema step on the machines table: upgrade returns an ALTER TABLE that
 * adds the ndes_low_temperature FLOAT column, and downgrade returns the statement that drops it
 * again. Neither method runs the statement itself.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

/**
 * This class implements a DB migration to add NDE shaft low temperature to
 * the machines table.
 */

public class AddNdeSLowTempToMachineLib extends AddTemperatureColumnsMigration
{
    private static final String TAG = AddNdeSLowTempToMachineLib.class.getSimpleName();

    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d (TAG, "upgrade()");
        // Double.toString(DEFAULT_KELVIN) gives "293.0", so rows that already exist read 293.0 in
        // the new column.
        return "ALTER TABLE machines\n" +
                "ADD COLUMN ndes_low_temperature FLOAT DEFAULT " + Double.toString(DEFAULT_KELVIN);
    }
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d (TAG, "downgrade()");
        return "ALTER TABLE machines\n" +
                "DROP COLUMN ndes_low_temperature;";
    }
}
