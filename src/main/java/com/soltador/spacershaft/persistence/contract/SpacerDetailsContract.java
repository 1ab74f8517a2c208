/*
 * Extends the shared measurement-details contract with a FLOAT lengthcoupling column and builds
 * the SQL for the spacer_details table. As in the other contracts, names and types are parallel
 * arrays joined with concat and paired by index. The create statement ends with a foreign key from
 * machineUuid to the machines table. SQLite only accepts that clause if machineUuid is among the
 * inherited columns.
 */
package com.soltador.spacershaft.persistence.contract;

import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.utilities.Log;

public class SpacerDetailsContract extends CommonMeasurementDetailsContract {

    private final static String TAG = SpacerDetailsContract.class.getSimpleName();

    public static abstract class SpacerDetails implements MeasurementDetails {
        public static final String TABLE_NAME = "spacer_details";
        public static final String COLUMN_NAME_LENGTHCOUPLING = "lengthcoupling";
    }
    public final static String[] SPACER_COLUMNS = { SpacerDetails.COLUMN_NAME_LENGTHCOUPLING };
    public final static String[] ALL_COLUMNS = concat(CommonMeasurementDetailsContract.ALL_COLUMNS, SPACER_COLUMNS);

    public final static String[] SPACER_TYPES = { "FLOAT" };
    public final static String[] COLUMN_TYPES = concat(CommonMeasurementDetailsContract.COLUMN_TYPES, SPACER_TYPES);

    @Override
    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");
        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + SpacerDetails.TABLE_NAME + " (\n");
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            // Every column, the last one included, gets a trailing comma, because the FOREIGN KEY
            // clause always follows as the final element.
            create.append("  ").append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]).append(",\n");
        }
        // Closes both the column list and the statement. It links each row's machineUuid to a
        // machines row with the same machineUuid.
        create.append("FOREIGN KEY(machineUuid) REFERENCES machines(machineUuid));");
        return create.toString();
    }

    @Override
    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        // The drop is conditional, so calling it when the table is absent does not fail.
        return "DROP TABLE IF EXISTS " + SpacerDetails.TABLE_NAME;
    }
}
