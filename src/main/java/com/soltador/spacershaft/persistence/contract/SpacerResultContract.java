/*
 * Extends the shared measurement-result contract with four FLOAT angle columns, horizontal and
 * vertical for A and B, stored in the spacer_result table. The name and type arrays are joined
 * from inherited and spacer entries with concat. SQL_CREATE pairs them by index after checking
 * that their lengths agree. SpacerResultDAO reads and writes these columns by the constant names
 * declared here.
 */
package com.soltador.spacershaft.persistence.contract;

import com.soltador.persistence.contract.CommonMeasurementResultContract;
import com.soltador.utilities.Log;

public final class SpacerResultContract extends CommonMeasurementResultContract {

    private final static String TAG = MachineLibraryContract.class.getSimpleName();

    /**
     * Adds the table name and the four angle column names on top of the inherited result columns.
     * Code can reach both sets through this one interface.
     */
    public interface MeasurementResult extends CommonMeasurementResultContract.MeasurementResult {
        String TABLE_NAME = "spacer_result";

        String COLUMN_NAME_HORIZONTALANGLEA = "horizontalanglea";
        String COLUMN_NAME_HORIZONTALANGLEB = "horizontalangleb";
        String COLUMN_NAME_VERTICALANGLEA = "verticalanglea";
        String COLUMN_NAME_VERTICALANGLEB = "verticalangleb";
    }
    public final static String[] SPACER_COLUMNS = {
            MeasurementResult.COLUMN_NAME_HORIZONTALANGLEA,
            MeasurementResult.COLUMN_NAME_HORIZONTALANGLEB,
            MeasurementResult.COLUMN_NAME_VERTICALANGLEA,
            MeasurementResult.COLUMN_NAME_VERTICALANGLEB
    };
    public final static String[] ALL_COLUMNS = concat(CommonMeasurementResultContract.ALL_COLUMNS, SPACER_COLUMNS);

    /**
     * One FLOAT per angle column, in the same order as SPACER_COLUMNS, so each index lines up.
     */
    public final static String[] SPACER_TYPES = {
            "FLOAT", "FLOAT", "FLOAT", "FLOAT"
    };
    public final static String[] COLUMN_TYPES = concat(CommonMeasurementResultContract.COLUMN_TYPES, SPACER_TYPES);

    @Override
    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");
        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + MeasurementResult.TABLE_NAME + " (\n");
        // Commas go only between columns, and the closing ");" is appended once after the loop.
        // For columns a and b this yields "a T,\nb T\n);".
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            create.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);
            if (i < ALL_COLUMNS.length -1) {
                create.append(",\n");
            }
        }
        create.append("\n);");
        return create.toString();
    }

    @Override
    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        return null;
    }
}
