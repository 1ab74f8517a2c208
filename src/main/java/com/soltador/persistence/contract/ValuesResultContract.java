/*
 * Names the values_result columns and holds the DDL strings that create and drop the table.
 * SQL_CREATE adds one column per constant, in declaration order.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

@Deprecated
public class ValuesResultContract {

    public static abstract class ValuesResult implements BaseColumns {
        public static final String TABLE_NAME = "values_result";
        /**
         * The stored strings differ from the constant names: COLUMN_NAME_DISTANCES is "distance_s"
         * and COLUMN_NAME_DISTANCEOFFSETS is "dist_offset_s". Raw SQL must use the string values.
         */
        public static final String COLUMN_NAME_MEASUREMENTID = "measurement_id";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_DISTANCES = "distance_s";
        public static final String COLUMN_NAME_DISTANCEM = "distance_m";
        public static final String COLUMN_NAME_DISTANCEOFFSETS = "dist_offset_s";
        public static final String COLUMN_NAME_DISTANCEOFFSETM = "dist_offset_m";
        public static final String COLUMN_NAME_ROLLS = "roll_s";
        public static final String COLUMN_NAME_ROLLM = "roll_m";
        public static final String COLUMN_NAME_ROLLOFFSETS = "roll_offset_s";
        public static final String COLUMN_NAME_ROLLOFFSETM = "roll_offset_m";
        public static final String COLUMN_NAME_COMMENT = "comment";
    }

    /**
     * Yields "CREATE TABLE values_result (_id\tINTEGER PRIMARY KEY, measurement_id INTEGER,
     * datetime INTEGER, ..., comment VARCHAR );": 12 columns, eight of them FLOAT. The tab, and
     * the separators written without a space, parse the same as the others.
     */
    public static String SQL_CREATE =
                "CREATE TABLE " + ValuesResult.TABLE_NAME + " (" +
                ValuesResult._ID + "\tINTEGER PRIMARY KEY" +
                ", " + ValuesResult.COLUMN_NAME_MEASUREMENTID + " INTEGER" +
                ", " + ValuesResult.COLUMN_NAME_DATETIME + " INTEGER" +
                ", " + ValuesResult.COLUMN_NAME_DISTANCES + " FLOAT" +
                "," + ValuesResult.COLUMN_NAME_DISTANCEM + " FLOAT" +
                ", " + ValuesResult.COLUMN_NAME_DISTANCEOFFSETS + " FLOAT" +
                "," + ValuesResult.COLUMN_NAME_DISTANCEOFFSETM + " FLOAT" +
                ", " + ValuesResult.COLUMN_NAME_ROLLS + " FLOAT" +
                ", " + ValuesResult.COLUMN_NAME_ROLLM + " FLOAT" +
                ", " + ValuesResult.COLUMN_NAME_ROLLOFFSETS + " FLOAT" +
                "," + ValuesResult.COLUMN_NAME_ROLLOFFSETM + " FLOAT" +
                ", " + ValuesResult.COLUMN_NAME_COMMENT + " VARCHAR" +
                " );";

    /**
     * Drops the table and its rows, or does nothing if the table is absent.
     */
    public static String SQL_DELETE = "DROP TABLE IF EXISTS " + ValuesResult.TABLE_NAME;

}
