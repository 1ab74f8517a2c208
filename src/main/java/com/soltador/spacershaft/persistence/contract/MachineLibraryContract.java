/*
 * Extends the shared machine-library contract with one spacer column, length_coupling of type
 * FLOAT, and builds the SQL that creates and drops the machines table. Column names and SQL types
 * live in two arrays, each joined with concat from the inherited entries and the spacer entries.
 * SQL_CREATE pairs the two arrays by index, so they must stay the same length and in matching
 * order.
 */
package com.soltador.spacershaft.persistence.contract;

import com.soltador.persistence.contract.CommonMachineLibraryContract;
import com.soltador.utilities.Log;

public class MachineLibraryContract extends CommonMachineLibraryContract {

    private final static String TAG = MachineLibraryContract.class.getSimpleName();

    public static abstract class SpacerMachineLibrary implements CommonMachineLibraryContract.BaseMachineLibraryColumns {
        public static final String COLUMN_NAME_LENGTH_COUPLING = "length_coupling";
    }
    public final static String[] SPACER_COLUMNS = {
            SpacerMachineLibrary.COLUMN_NAME_LENGTH_COUPLING
    };
    /**
     * A name's position here must equal its type's position in COLUMN_TYPES, since SQL_CREATE
     * pairs them by index.
     */
    public final static String[] ALL_COLUMNS = concat(CommonMachineLibraryContract.ALL_COLUMNS, SPACER_COLUMNS);

    public final static String[] SPACER_TYPES = {
            "FLOAT"
    };
    public final static String[] COLUMN_TYPES = concat(CommonMachineLibraryContract.COLUMN_TYPES, SPACER_TYPES);

    @Override
    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");
        // A length mismatch would pair names with the wrong types or run past the shorter array,
        // so it fails before any SQL is built.
        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS machines (\n");
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            create.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);
            // Only the last column skips the comma and closes the list, e.g. for columns a and b
            // the body is "a T,\nb T\n)".
            if (i < ALL_COLUMNS.length -1) {
                create.append(",\n");
            } else {
                create.append("\n)");
            }
        }
        return create.toString();
    }

    @Override
    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        return "DROP TABLE IF EXISTS machines";
    }
}
