/*
 * Supplies the SQL that ties spacer_details rows to the machines table through a machineUuid text
 * column.
 */
package com.soltador.spacershaft.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddMachineUuidToDetails extends DbMigration {
    private static final String TAG = AddMachineUuidToDetails.class.getSimpleName();

    /**
     * Returns two ALTER TABLE statements in one string, separated by a semicolon. The first adds
     * machineUuid as VARCHAR(36), the length of a UUID in its usual text form. The second declares
     * a foreign key on that column to machines(machineUuid). The arguments are not read.
     */
    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");
        return "ALTER TABLE spacer_details\n" +
                "ADD COLUMN machineUuid VARCHAR(36);" +
                "ALTER TABLE spacer_details\n" +
                "ADD CONSTRAINT FK_Machines_MachineUuid FOREIGN KEY (" +
                "machineUuid) REFERENCES " +
                "machines(" +
                "machineUuid);";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");
        // SQLite has no DROP CONSTRAINT, so only the column is dropped.
        return "ALTER TABLE spacer_details\n" +
                "DROP COLUMN machineUuid;";
    }
}
